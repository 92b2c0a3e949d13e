/*
 * Builds and runs a table of file-transfer client settings and works as a component hosted inside
 * a dialog. createDialogArea must run first: it creates the TreeViewer and loads the rows from the
 * workbench's IFileTransferClientService. The buttons and the context-menu actions then edit
 * through a separate dialog or remove through the service. After each change they reload the whole
 * list into the viewer and notify the registered IAuthSettingsListeners with the changed entry,
 * the kind of change and the reloaded list. The viewer's input is the shared state, and it is null
 * when the last reload failed.
 */
package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.fileTransferClient.FileTransferClientSettings;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.IAuthSettingsListener.ChangeType;
import com.obmenix.isxc.settings.model.filetransferclient.FileTransferClientException;
import com.obmenix.isxc.settings.model.filetransferclient.IFileTransferClientService;
import com.obmenix.isxc.widgetutils.HelpContextProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;

public class FtcSettingsFields
{
    /**
     * Assigned only in createDialogArea. Until then, setFocus, getFileTransferSettings and every
     * button or menu handler would dereference null.
     */
    private TreeViewer                             viewer;
    /**
     * Parent shell for the create and edit dialogs opened by launchEditDialog.
     */
    private Shell                                  shell;
    private static final int                       INITIAL_WIDTH  = 620;
    private static final int                       INITIAL_HEIGHT = 320;
    /**
     * Null when the one-argument constructor is used. It is passed unchanged to
     * CreateFtcSettingsDialog.
     */
    private HelpContextProvider                    contextProvider;
    /**
     * Because this is a HashSet, adding the same listener twice registers it only once, and
     * listeners are called in no guaranteed order.
     */
    private Set<IAuthSettingsListener> listeners      = new HashSet<IAuthSettingsListener>();

    public FtcSettingsFields(Shell shell, HelpContextProvider contextProvider)
    {
        this(shell);
        this.contextProvider = contextProvider;
    }

    public FtcSettingsFields(Shell shell)
    {
        this.shell = shell;
    }

    public String getTitle()
    {
        return Messages.ftpClientSettingsTitle;
    }

    public String getMessage()
    {
        return Messages.ftpClientSettingsDesc;
    }

    /**
     * Builds a composite that fills its parent and contains a bordered tree with seven columns,
     * then loads the current settings as the viewer input and attaches the context menu. The
     * heightHint is the tree's preferred height, for example 120 from FtcSettingsDialog.
     */
    public Control createDialogArea(Composite parent, int heightHint)
    {
        final Composite dialogArea = new Composite(parent, SWT.NONE);
        dialogArea.setLayout(new GridLayout());
        dialogArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = heightHint;
        // FULL_SELECTION makes a click anywhere in a row select that row's settings object, which
        // the edit and delete handlers read as the first selected element.
        final Tree authTree = new Tree(dialogArea, SWT.BORDER | SWT.FULL_SELECTION);
        authTree.setHeaderVisible(true);
        authTree.setLayoutData(data);
        viewer = new TreeViewer(authTree);
        viewer.setContentProvider(new SettingsContentProvider());

        // Each column has its own label provider that reads one property of a
        // FileTransferClientSettings row. Column widths are in pixels.
        final TreeViewerColumn userColumn = new TreeViewerColumn(viewer, SWT.NONE);
        userColumn.setLabelProvider(new UserLabelProvider());
        userColumn.getColumn().setWidth(90);
        userColumn.getColumn().setText(Messages.usernameColumnLabel);
        userColumn.getColumn().setAlignment(SWT.CENTER);

        final TreeViewerColumn rangeColumn = new TreeViewerColumn(viewer, SWT.NONE);
        rangeColumn.setLabelProvider(new HostRangeLabelProvider());
        rangeColumn.getColumn().setWidth(120);
        rangeColumn.getColumn().setText(Messages.hostRangeColumnTitle);
        rangeColumn.getColumn().setAlignment(SWT.CENTER);

        final TreeViewerColumn ftpPortColumn = new TreeViewerColumn(viewer, SWT.NONE);
        ftpPortColumn.setLabelProvider(new FtpPortLabelProvider());
        ftpPortColumn.getColumn().setWidth(60);
        ftpPortColumn.getColumn().setText(Messages.ftpPortColumnLabel);
        ftpPortColumn.getColumn().setAlignment(SWT.CENTER);

        final TreeViewerColumn scpPortColumn = new TreeViewerColumn(viewer, SWT.NONE);
        scpPortColumn.setLabelProvider(new ScpPortLabelProvider());
        scpPortColumn.getColumn().setWidth(60);
        scpPortColumn.getColumn().setText(Messages.scpPortColumnLabel);
        scpPortColumn.getColumn().setAlignment(SWT.CENTER);

        final TreeViewerColumn timeoutColumn = new TreeViewerColumn(viewer, SWT.NONE);
        timeoutColumn.setLabelProvider(new TimeoutLabelProvider());
        timeoutColumn.getColumn().setWidth(90);
        timeoutColumn.getColumn().setText(Messages.timeoutColumnTitle);
        timeoutColumn.getColumn().setAlignment(SWT.CENTER);

        final TreeViewerColumn retriesColumn = new TreeViewerColumn(viewer, SWT.NONE);
        retriesColumn.setLabelProvider(new RetriesLabelProvider());
        retriesColumn.getColumn().setWidth(70);
        retriesColumn.getColumn().setText(Messages.retriesColumnTitle);
        retriesColumn.getColumn().setAlignment(SWT.CENTER);

        final TreeViewerColumn protocolColumn = new TreeViewerColumn(viewer, SWT.NONE);
        protocolColumn.setLabelProvider(new ProtocolLabelProvider());
        protocolColumn.getColumn().setWidth(90);
        protocolColumn.getColumn().setText(Messages.protocolColumnTitle);
        protocolColumn.getColumn().setAlignment(SWT.CENTER);

        // This can set a null input if the service throws. The content provider then returns null,
        // and the table shows no rows.
        viewer.setInput(retrieveFileTransferSettings());

        registerContextMenu();

        return dialogArea;
    }

    /**
     * Adds Add, Edit and Remove buttons to parent. The parent must use a GridLayout, because
     * createButton casts its layout and adds one column per button.
     */
    public void createDefaultButtons(Composite parent)
    {
        final Button createButton = createButton(parent, SWT.PUSH, Messages.add);
        createButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                // A null argument opens the dialog in create mode. The table is reloaded even when
                // the user cancels, but listeners are told only when a new entry came back and the
                // reload succeeded.
                FileTransferClientSettings newSettings = launchEditDialog(null);
                List<FileTransferClientSettings> systemAuthSettings = retrieveFileTransferSettings();
                viewer.setInput(systemAuthSettings);
                if (newSettings != null && systemAuthSettings != null)
                {
                    notifyListeners(newSettings, ChangeType.CREATED, systemAuthSettings);
                }
            }
        });

        final Button editButton = createButton(parent, SWT.PUSH, Messages.edit);
        editButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                // Only the first selected row is used. The cast assumes every row is a
                // FileTransferClientSettings, which holds because the input comes from the
                // service.
                StructuredSelection sel = (StructuredSelection) viewer.getSelection();
                FileTransferClientSettings settings = (FileTransferClientSettings) sel.getFirstElement();
                if (settings != null)
                {
                    FileTransferClientSettings newSettings = launchEditDialog(settings);
                    // If the user cancels the edit dialog, the table is not reloaded and no
                    // listener is called.
                    if (newSettings != null)
                    {
                        List<FileTransferClientSettings> systemAuthSettings = retrieveFileTransferSettings();
                        viewer.setInput(systemAuthSettings);
                        if (systemAuthSettings != null)
                        {
                            notifyListeners(newSettings, ChangeType.CHANGED, systemAuthSettings);
                        }
                    }
                }
            }
        });

        final Button deleteButton = createButton(parent, SWT.PUSH, Messages.remove);
        deleteButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                StructuredSelection sel = (StructuredSelection) viewer.getSelection();
                FileTransferClientSettings settings = (FileTransferClientSettings) sel.getFirstElement();
                if (settings != null)
                {
                    // The user confirms in a question dialog parented to the active workbench
                    // window. Answering No leaves everything unchanged.
                    if (MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.confirmationDialogTitle,
                                    Messages.confirmDeleteFtpSettings))
                    {
                        IFileTransferClientService authSettingsService = PlatformUI.getWorkbench()
                                        .getService(IFileTransferClientService.class);
                        // The service reports success as a boolean. On false, the table is neither
                        // reloaded nor announced to listeners.
                        if (authSettingsService.removeFileTransferSettings(settings))
                        {
                            List<FileTransferClientSettings> systemAuthSettings = retrieveFileTransferSettings();
                            viewer.setInput(systemAuthSettings);
                            if (systemAuthSettings != null)
                            {
                                // Listeners receive the removed object itself, which is no longer
                                // in the reloaded list passed with it.
                                notifyListeners(settings, ChangeType.REMOVED, systemAuthSettings);
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Creates a push button in the button bar and widens the bar's grid by one column to hold it.
     * The parent's layout must be a GridLayout, or the cast fails.
     */
    public Button createButton(Composite parent, int style, String label)
    {
        // increment the number of columns in the button bar
        GridLayout layout = (GridLayout) parent.getLayout();
        layout.numColumns++;
        Button button = new Button(parent, style);
        button.setText(label);

        // The button fills its cell horizontally but does not grab extra space, so its width comes
        // from the width hint.
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
        Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        // The button's natural width wins if it is wider than the default. For example, a label
        // needing 130 px against a default of 107 px gives a 130 px button.
        data.widthHint = Math.max(minSize.x, getButtonWidth(parent));
        button.setLayoutData(data);
        return button;
    }

    // Default button width: 61 horizontal dialog units converted to pixels.
    public static int getButtonWidth(Control parent)
    {
        // The GC is used only to read the dialog font's metrics. It is disposed right away because
        // it holds a native resource.
        GC gc = new GC(parent);
        gc.setFont(JFaceResources.getDialogFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        int chars = IDialogConstants.BUTTON_WIDTH;
        int currentBias = 2;
        int unitsToPixelsDivisor = 4;
        // Adding 2 before dividing by 4 rounds to the nearest pixel. For an average character
        // width of 7 px: (7 * 61 + 2) / 4 = 429 / 4 = 107 px.
        return (fontMetrics.getAverageCharWidth() * chars + currentBias) / unitsToPixelsDivisor;
    }

    /**
     * Serves a flat list: the input list supplies the rows, and no row has children or a parent.
     */
    private static class SettingsContentProvider implements ITreeContentProvider
    {

        /**
         * A row is a settings object rather than a List, so getElements returns null and the row
         * is a leaf.
         */
        public Object[] getChildren(Object parentElement)
        {
            return getElements(parentElement);
        }

        public Object getParent(Object element)
        {
            return null;
        }

        public boolean hasChildren(Object element)
        {
            // False for null or empty arrays, so only a List input with at least one entry counts
            // as having children.
            return getElements(element) != null && getElements(element).length > 0;
        }

        /**
         * Turns a List input into an array of its entries. Any other input, including null, yields
         * null.
         */
        public Object[] getElements(Object inputElement)
        {
            Object[] elements = null;
            if (inputElement instanceof List<?>)
            {
                elements = ((List<?>) inputElement).toArray();
            }
            return elements;
        }

        public void dispose()
        {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    }

    /**
     * Shows the username. Like the other label providers here, it returns null text for elements
     * that are not FileTransferClientSettings.
     */
    private static class UserLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = null;
            if (element instanceof FileTransferClientSettings)
            {
                FileTransferClientSettings settings = (FileTransferClientSettings) element;
                text = settings.getUsername();
            }
            return text;
        }
    }

    private static class HostRangeLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = null;
            if (element instanceof FileTransferClientSettings)
            {
                FileTransferClientSettings settings = (FileTransferClientSettings) element;
                text = settings.getHostRange();
            }
            return text;
        }
    }

    private static class FtpPortLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = null;
            if (element instanceof FileTransferClientSettings)
            {
                FileTransferClientSettings settings = (FileTransferClientSettings) element;
                text = String.valueOf(settings.getFtpPort());
            }
            return text;
        }
    }

    /**
     * The SCP column is filled from the SSH port property.
     */
    private static class ScpPortLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = null;
            if (element instanceof FileTransferClientSettings)
            {
                FileTransferClientSettings settings = (FileTransferClientSettings) element;
                text = String.valueOf(settings.getSshPort());
            }
            return text;
        }
    }

    private static class TimeoutLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = null;
            if (element instanceof FileTransferClientSettings)
            {
                FileTransferClientSettings settings = (FileTransferClientSettings) element;
                text = String.valueOf(settings.getTimeout());
            }
            return text;
        }
    }

    private static class RetriesLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = null;
            if (element instanceof FileTransferClientSettings)
            {
                FileTransferClientSettings settings = (FileTransferClientSettings) element;
                text = String.valueOf(settings.getRetryLimit());
            }
            return text;
        }
    }

    private static class ProtocolLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = null;
            if (element instanceof FileTransferClientSettings)
            {
                FileTransferClientSettings settings = (FileTransferClientSettings) element;
                // Each of the three protocol values maps to a localized label. A value not handled
                // by this switch leaves the text null, so the cell is blank.
                switch (settings.getTransferProtocol())
                {
                    case FTP_ONLY:
                        text = Messages.ftpOnly;
                        break;
                    case SCP_ONLY:
                        text = Messages.scpOnly;
                        break;
                    case SCP_THEN_FTP:
                        text = Messages.scpThenFtp;
                        break;
                }
            }
            return text;
        }
    }

    /**
     * Returns a new ArrayList holding the service's entries, so the viewer input is a list
     * separate from the one the service returned.
     */
    protected List<FileTransferClientSettings> retrieveFileTransferSettings()
    {
        List<FileTransferClientSettings> settings = new ArrayList<FileTransferClientSettings>();
        // The service is looked up from the workbench on every call rather than cached.
        IFileTransferClientService service = PlatformUI.getWorkbench().getService(IFileTransferClientService.class);
        try
        {
            settings.addAll(service.getAllFileTransferSettings());
        }
        catch (FileTransferClientException e)
        {
            // null: the callers then tell no listener of the change
            return null;
        }
        return settings;
    }

    /**
     * Opens the create or edit dialog, in create mode when settings is null, and also passes the
     * viewer's current list. Returns the dialog's new settings when it closes with OK, and null
     * otherwise.
     */
    protected FileTransferClientSettings launchEditDialog(FileTransferClientSettings settings)
    {
        CreateFtcSettingsDialog dialog = new CreateFtcSettingsDialog(shell, settings, getFileTransferSettings(), contextProvider);
        if (CreateFtcSettingsDialog.OK == dialog.open())
        {
            return dialog.getNewSettings();
        }
        return null;
    }

    // Set keyboard focus on the page.
    public void setFocus()
    {
        viewer.getControl().setFocus();
    }

    /**
     * Context-menu counterpart of the Add button. Unlike the button, it reloads the table only
     * when a new entry came back and the reload succeeded.
     */
    private class CreateSettingsAction extends Action
    {
        public String getText()
        {
            return Messages.add;
        }

        public void run()
        {

            FileTransferClientSettings newSettings = launchEditDialog(null);
            List<FileTransferClientSettings> systemAuthSettings = retrieveFileTransferSettings();
            if (newSettings != null && systemAuthSettings != null)
            {
                viewer.setInput(systemAuthSettings);
                notifyListeners(newSettings, ChangeType.CREATED, systemAuthSettings);
            }
        }

    }

    /**
     * Context-menu counterpart of the Edit button. It always fetches the list again, but replaces
     * the viewer input and notifies listeners only when both the edit result and the reload are
     * non-null.
     */
    private class EditSettingsAction extends Action
    {
        public String getText()
        {
            return Messages.edit;
        }

        public void run()
        {

            StructuredSelection sel = (StructuredSelection) viewer.getSelection();
            FileTransferClientSettings oldSettings = (FileTransferClientSettings) sel.getFirstElement();
            if (oldSettings != null)
            {
                FileTransferClientSettings newSettings = launchEditDialog(oldSettings);
                List<FileTransferClientSettings> systemAuthSettings = retrieveFileTransferSettings();
                if (newSettings != null && systemAuthSettings != null)
                {
                    viewer.setInput(systemAuthSettings);
                    notifyListeners(newSettings, ChangeType.CHANGED, systemAuthSettings);
                }
            }
        }

    }

    /**
     * Same flow as the Remove button. Because of short-circuit evaluation, the confirmation
     * question appears only when a row is selected.
     */
    private class DeleteSettingsAction extends Action
    {
        public String getText()
        {
            return Messages.remove;
        }

        public void run()
        {
            StructuredSelection sel = (StructuredSelection) viewer.getSelection();
            FileTransferClientSettings settings = (FileTransferClientSettings) sel.getFirstElement();
            if (settings != null && MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            Messages.confirmationDialogTitle, Messages.confirmDeleteFtpSettings))
            {
                IFileTransferClientService authSettingsService = PlatformUI.getWorkbench()
                                .getService(IFileTransferClientService.class);
                if (authSettingsService.removeFileTransferSettings(settings))
                {
                    List<FileTransferClientSettings> systemAuthSettings = retrieveFileTransferSettings();
                    viewer.setInput(systemAuthSettings);
                    if(systemAuthSettings != null)
                    {
                        notifyListeners(settings, ChangeType.REMOVED, systemAuthSettings);
                    }
                }
            }
        }
    }

    /**
     * Returns the viewer's current input through an unchecked cast. It is null when the last
     * reload failed, and the call requires createDialogArea to have run.
     */
    public List<FileTransferClientSettings> getFileTransferSettings()
    {
     return  (List<FileTransferClientSettings>) viewer.getInput();
    }

    /**
     * Attaches a context menu to the tree that is rebuilt on each opening from the current
     * selection.
     */
    private void registerContextMenu()
    {
        MenuManager menuManager = new MenuManager();
        // With remove-all-when-shown, the menu is emptied before each display, so menuAboutToShow
        // must add every item again each time.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
                // The standard additions group marker gives other contributions a place to insert
                // items into this menu.
                manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
                manager.add(new CreateSettingsAction());
                Object firstElement = ((StructuredSelection) viewer.getSelection()).getFirstElement();
                // Edit and Delete are offered only when exactly one row is selected and that row
                // is a settings object. Add is always offered.
                if (((StructuredSelection) viewer.getSelection()).size() == 1 && firstElement instanceof FileTransferClientSettings)
                {
                    manager.add(new EditSettingsAction());
                    manager.add(new DeleteSettingsAction());
                }
            }
        });

        Menu contextMenu = menuManager.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(contextMenu);
    }

    /**
     * Fixed size of 620 x 320 pixels, which FtcSettingsDialog uses as its starting size.
     */
    public Point getInitialSize()
    {
        return new Point(INITIAL_WIDTH, INITIAL_HEIGHT);
    }

    /**
     * Calls every registered listener with the changed entry, the kind of change and the freshly
     * reloaded list. A listener must not add or remove listeners during this call, because the
     * HashSet iterator would throw ConcurrentModificationException.
     */
    protected void notifyListeners(FileTransferClientSettings authSettings, ChangeType type, List<FileTransferClientSettings> currentSettings)
    {
        Iterator<IAuthSettingsListener> it = listeners.iterator();
        while (it.hasNext())
        {
            it.next().settingsChanged(authSettings, type, currentSettings);
        }
    }

    public void addListener(IAuthSettingsListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(IAuthSettingsListener listener)
    {
        listeners.remove(listener);
    }


}
