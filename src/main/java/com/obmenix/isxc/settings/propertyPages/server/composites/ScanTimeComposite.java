package com.obmenix.isxc.settings.propertyPages.server.composites;

import com.obmenix.isxc.settings.Messages;

import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Spinner-like control that shows a scan interval in seconds as hh:mm:ss.
 */
public class ScanTimeComposite extends Composite {
    private static final int BUTTON_WIDTH = 16;
    /**
     * computeSize measures this pattern text itself, not a formatted value, so changing it also
     * changes the control's width.
     */
    private static final String VALUE_MASK = "%02d:%02d:%02d";

    private final Text textField;
    private final Button upButton;
    private final Button downButton;
    private int minimum = 0;
    private int maximum = 100;
    private int smallStep = 1;
    private int largeStep = 10;
    private int value = 0;
    private boolean showDefault = false;

    /**
     * Instantiates a new scan time composite.
     *
     * @param parent the parent
     * @param style the style
     */
    public ScanTimeComposite(final Composite parent, final int style) {
        super(parent, style);

        // Read-only, so the value changes only through the arrow keys, page keys and the two
        // buttons.
        textField =
                new Text(this, style|SWT.SINGLE|SWT.BORDER|SWT.READ_ONLY);
        upButton = new Button(this, style|SWT.ARROW|SWT.UP);
        downButton = new Button(this, style|SWT.ARROW|SWT.DOWN);

        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                ScanTimeComposite.this.keyPress(e);
            }
        });

        upButton.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                ScanTimeComposite.this.up(false);
            }
        });

        downButton.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                ScanTimeComposite.this.down(false);
            }
        });

        this.addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                ScanTimeComposite.this.resize();
            }
        });

        // Focus is passed to the text field because the key listener that handles arrow and page
        // keys is registered there.
        this.addListener(SWT.FocusIn, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                ScanTimeComposite.this.textField.setFocus();
            }
        });

        textField.setFont(this.getFont());

        // Until callers set their own range, the value stays between 0 and 9.
        minimum = 0;
        maximum = 9;
    }

    private void keyPress(final KeyEvent event) {
        switch (event.keyCode) {
        case SWT.ARROW_UP:
            this.up(false);
            break;
        case SWT.ARROW_DOWN:
            this.down(false);
            break;
        case SWT.PAGE_UP:
            this.up(true);
            break;
        case SWT.PAGE_DOWN:
            this.down(true);
            break;
        default:
            break;
        }
    }

    private void up(final boolean doLargeStep) {
        // With showDefault, a value of 0 stands for the default, so stepping up jumps straight to
        // the minimum. For example, minimum 30 and value 0 give 00:00:30.
        if (showDefault && this.getSelection() == 0) {
            this.setSelection(minimum);
        } else {
            if (doLargeStep) {
                this.setSelection(value + largeStep);
            } else {
                this.setSelection(value + smallStep);
            }
        }

        // Fired after every step, even when clamping left the value unchanged. setSelection itself
        // sends no event.
        this.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * There is no default special case here. Going below the minimum is handled by setSelection:
     * with minimum 30, step 10 and value 35, the result is 0 if showDefault is set, otherwise 30.
     */
    private void down(final boolean doLargeStep) {
        if (doLargeStep) {
            this.setSelection(value - largeStep);
        } else {
            this.setSelection(value - smallStep);
        }

        this.notifyListeners(SWT.Selection, new Event());
    }

    @Override
    public void setFont(final Font font) {
        super.setFont(font);

        textField.setFont(font);
    }

    /**
     * Sets the selection value.
     *
     * @param selection the selection value to set
     */
    public void setSelection(final int selection) {
        // Clamps to [minimum, maximum]. With showDefault, any value under the minimum becomes 0
        // rather than the minimum.
        if (selection < minimum) {
            if (showDefault) {
                value = 0;
            } else {
                value = minimum;
            }
        } else if (selection > maximum) {
            value = maximum;
        } else {
            value = selection;
        }

        this.updateText();
    }

    /**
     * Gets the selection value.
     *
     * @return the selection
     */
    public int getSelection() {
        return value;
    }

    /**
     * Sets the maximum value the spinner can take.
     *
     * @param maximum the maximum value
     */
    public void setMaximum(final int maximum) {
        this.checkWidget();

        // The current value is not re-clamped here. The new bound applies from the next
        // setSelection.
        this.maximum = maximum;

        this.resize();
    }

    /**
     * Gets the maximum value the spinner can take.
     *
     * @return the maximum value
     */
    public int getMaximum() {
        return maximum;
    }

    /**
     * Sets the minimum value the spinner can take.
     *
     * @param minimum the minimum value
     */
    public void setMinimum(final int minimum) {
        // As with the maximum, the stored value is not re-clamped against the new minimum.
        this.minimum = minimum;
    }

    /**
     * Gets the minimum value the spinner can take.
     *
     * @return the minimum value
     */
    public int getMinimum() {
        return minimum;
    }

    /**
     * Sets the amount the spinner moves on small increment or decrement.
     *
     * @param step the amount moved
     */
    public void setSmallStep(final int step) {
        this.smallStep = step;
    }

    /**
     * Gets the small step amount.
     *
     * @return the small step
     */
    public int getSmallStep() {
        return this.smallStep;
    }

    /**
     * Sets The amount the spinner moves on large increment or decrement.
     *
     * @param step the large step to set
     */
    public void setLargeStep(final int step) {
        this.largeStep = step;
    }

    /**
     * Gets the large step amount.
     *
     * @return the large step
     */
    public int getLargeStep() {
        return this.largeStep;
    }

    /**
     * Sets if a zero value selection shows as "scanner default".
     *
     * @param allowDef to allow a zero value selection show as default
     */
    public void setShowDefault(final boolean allowDef) {
        this.showDefault = allowDef;
    }

    /**
     * Gets if a zero value selection shows as "scanner default".
     *
     * @return true if a zero value shows as default
     */
    public boolean getShowDefault() {
        return this.showDefault;
    }

    /**
     * Children are placed from the preferred size, not the actual bounds. With a height of 21,
     * each button is 10 high and the down button starts at 11.
     */
    private void resize() {
        int textWidth;
        int buttonHeight;

        Point pt = this.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        textWidth = pt.x - BUTTON_WIDTH;
        buttonHeight = pt.y / 2;

        textField.setBounds(0, 0, textWidth, pt.y);

        upButton.setBounds(textWidth, 0, BUTTON_WIDTH, buttonHeight);
        downButton.setBounds(textWidth, pt.y
                - buttonHeight, BUTTON_WIDTH, buttonHeight);
    }

    @Override
    public Point computeSize(final int wHint, final int hHint,
            final boolean changed) {

        // The GC holds a native resource, so it is disposed as soon as the measurement is taken.
        GC gc = new GC(textField);
        Point textExtent = gc.textExtent(VALUE_MASK);
        gc.dispose();

        // Passing the text extent lets the Text add its own border and trim.
        Point pt = textField.computeSize(textExtent.x, textExtent.y);

        int width = pt.x + BUTTON_WIDTH;
        int height = pt.y;

        // Explicit hints take precedence over the measured size.
        if (wHint != SWT.DEFAULT) {
            width = wHint;
        }

        if (hHint != SWT.DEFAULT) {
            height = hHint;
        }

        return new Point(width, height);
    }

    /**
     * Adds the listener to receive events.
     *
     * @param listener the listener
     */
    public void addSelectionListener(final SelectionListener listener) {
        if (listener == null) {
            throw new SWTError(SWT.ERROR_NULL_ARGUMENT);
        }

        // TypedListener routes untyped SWT.Selection events to widgetSelected.
        this.addListener(SWT.Selection, new TypedListener(listener));
    }

    private void updateText() {
        // A value of 0 always shows the default message, whether or not showDefault is set.
        if (value == 0) {
            textField.setText(Messages.scannerDefaultInterval);
        } else {
            // 3725 s gives 1 h, then 125 s left gives 2 min, then 5 s, shown as 01:02:05. Hours
            // are not capped, so 90000 s shows 25:00:00.
            long hr = TimeUnit.SECONDS.toHours(value);
            long min = TimeUnit.SECONDS.toMinutes(value
                    - TimeUnit.HOURS.toSeconds(hr));
            long sec = TimeUnit.SECONDS.toSeconds(value
                    - TimeUnit.HOURS.toSeconds(hr)
                    - TimeUnit.MINUTES.toSeconds(min));

            textField.setText(String.format(VALUE_MASK, hr, min, sec));
        }
    }
}
