/*
 * Shows SNMP community names in a one-column table backed by an Observable list; the composite
 * observes that list and refreshes the viewer after each add or remove. The add button appends the
 * typed name and the remove button removes the first selected row. Each button is enabled only
 * while setEnablement allows it and there is non-blank text or a selection, respectively.
 * getCommunities hands out the same list the table displays.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/** 
 *
 * Purpose: SNMPCommunityNamesComposite lists the SNMP community names in a table.
 * The control of different community names can be done in this class. 
 * 
 */
public class SNMPCommunityNamesComposite extends Composite implements Observer {

    /**
     * Provides viewer content
     */
    private static class CommunityNamesContentProvider implements IStructuredContentProvider {

        /**
         * Returns the collection as an array; any other input, or an empty collection, gives an
         * empty array, so the table shows no rows.
         */
        public Object[] getElements(final Object inputElement)
        {
            if (inputElement instanceof Collection<?> && !((Collection<?>) inputElement).isEmpty())
                return ((Collection<?>) inputElement).toArray();
            return new Object[0];
        }


        /**
         * Nothing to release: the provider holds no state.
         */
        public void dispose()
        {
        }

        
        /**
         * No tracking is needed, because getElements reads the input list again on each refresh.
         */
        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput)
        {
        }

    }

    /**
     * Observable list of community names
     */
    private static class CommunityList extends Observable {
        /**
         * Kept free of duplicates by the contains check, which compares exact strings, so "public"
         * and "public " are both stored.
         */
        private final List<String> communities = new ArrayList<String>();


        public void addCommunityName(final String name)
        {
            if (!communities.contains( name ))
                communities.add( name );
            // Notifies even when the name was already present, so observers refresh either way.
            setChanged();
            notifyObservers();
        }


        /**
         * Removes the first equal string and notifies even if nothing matched.
         */
        public void removeCommunityName(final String name)
        {
            communities.remove( name );
            setChanged();
            notifyObservers();
        }


        public List<String> getCommunities()
        {
            // Returns the internal list itself; changes made through it reach the table only on
            // the next refresh, because no observer is notified.
            return communities;
        }
    }

    private final TableViewer viewer;
    private final Text nameText;
    private final Button addButton;
    private final Button removeButton;
    private final CommunityList communityList = new CommunityList();
    /**
     * Combined with the text and selection state in updateAddRemoveButtons, so disabling the
     * composite keeps both buttons off whatever the state.
     */
    private boolean enablement = true;

    /**
     * The composite constructor.
     * @param parent
     * @param style
     * @param isRead
     */
    public SNMPCommunityNamesComposite(final Composite parent, final int style, final boolean isRead)
    {
        super( parent, style );
        setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        GridLayout gridLayout = new GridLayout( 3, false );
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout( gridLayout );

        // create table control
        viewer = new TableViewer( this, SWT.BORDER );

        GridData viewerData = new GridData( SWT.FILL, SWT.FILL, true, true );
        viewerData.horizontalSpan = 3;
        viewerData.heightHint = 70;
        viewer.getControl().setLayoutData( viewerData );

        viewer.getTable().setLinesVisible( false );
        viewer.getTable().setHeaderVisible( true );

        TableColumn column = new TableColumn( viewer.getTable(), SWT.LEFT );

        // The flag only picks the column header; the add and remove behavior is the same for read
        // and write names.
        if (isRead)
        {
            column.setText( Messages.readCommunityNameLabel );
        }
        else
        {
            column.setText( Messages.writeCommunityNameLabel );
        }
        column.setWidth( 350 );

        viewer.setContentProvider( new CommunityNamesContentProvider() );
        viewer.setLabelProvider( new LabelProvider() );

        List<String> communities = communityList.getCommunities();
        // The viewer input is the same list object CommunityList changes, so a refresh after
        // notification shows the new contents.
        viewer.setInput( communities );

        nameText = new Text( this, SWT.BORDER );
        nameText.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, false ) );

        addButton = new Button( this, SWT.PUSH );
        addButton.setText( Messages.addButtonLabel );
        addButton.setLayoutData( new GridData( ) );

        removeButton = new Button( this, SWT.PUSH );
        removeButton.setText( Messages.removeButtonLabel );
        removeButton.setLayoutData( new GridData(  ) );

        communityList.addObserver( this );
        addListeners();
        // Both buttons start disabled because the text is empty and nothing is selected yet.
        addButton.setEnabled( false );
        removeButton.setEnabled( false );
        
        WidgetUtils.addTabHighlighting( parent );
    }

    /**
     * adds the listeners to the controls
     */
    private void addListeners()
    {
        viewer.addSelectionChangedListener( new ISelectionChangedListener() {

            public void selectionChanged(final SelectionChangedEvent event)
            {
                updateAddRemoveButtons();
            }
        } );

        nameText.addModifyListener( new ModifyListener() {

            public void modifyText(final ModifyEvent e)
            {
                updateAddRemoveButtons();
            }
        } );

        addButton.addSelectionListener( new SelectionListener() {

            public void widgetDefaultSelected(final SelectionEvent e)
            {
            }


            public void widgetSelected(final SelectionEvent e)
            {
                // Blank input is ignored; other input is stored exactly as typed, untrimmed, and
                // clearing the field afterwards fires the modify listener, which disables add
                // again.
                if (nameText.getText() == null || "".equals( nameText.getText().trim() ))
                {
                    return;
                }
                else
                {
                    communityList.addCommunityName( nameText.getText() );
                    nameText.setText( "" );
                }
            }
        } );

        removeButton.addSelectionListener( new SelectionListener() {

            public void widgetDefaultSelected(final SelectionEvent e)
            {
            }


            public void widgetSelected(final SelectionEvent e)
            {
                // Removes by the toString of the first selected element, which for these String
                // rows is the name itself.
                if (viewer.getSelection() instanceof StructuredSelection
                    && ((StructuredSelection) viewer.getSelection()).getFirstElement() != null)
                {
                    communityList.removeCommunityName( ((StructuredSelection) viewer.getSelection()).getFirstElement()
                        .toString() );
                }
            }
        } );
    }

    /**
     * returns all of the community names
     * @return
     */
    public List<String> getCommunities()
    {
        return communityList.getCommunities();
    }

    /**
     * adds a community
     * @param community
     */
    public void addCommunity(final String community)
    {
        // Null or blank names are skipped; others are stored untrimmed, as with the add button.
        if (community != null && !community.trim().isEmpty()) communityList.addCommunityName( community );
    }
    
    @Override
    public void update(Observable observable, Object arg)
    {
        // Called after every list change: the viewer rereads the list and the buttons are
        // recomputed against the new selection.
        viewer.refresh();
        updateAddRemoveButtons();
    }

    private void updateAddRemoveButtons()
    {
        // Example: text "  " trims to "", so add stays disabled; remove needs the enablement flag
        // and a non-null first selected element.
        removeButton.setEnabled( enablement && viewer.getSelection() instanceof StructuredSelection
            && ((StructuredSelection) viewer.getSelection()).getFirstElement() != null );
        addButton.setEnabled( enablement && nameText.getText() != null
        && !"".equals( nameText.getText().trim() ) );
    }
    
    /**
     * used to set the enablement of the control
     * @param enablement
     */
    public void setEnablement(final boolean enablement)
    {
        // The table and text are disabled directly, and the buttons through the recompute so they
        // follow the same flag.
        this.enablement = enablement;
        viewer.getControl().setEnabled( enablement);
        nameText.setEnabled( enablement );
        updateAddRemoveButtons();
    }
}
