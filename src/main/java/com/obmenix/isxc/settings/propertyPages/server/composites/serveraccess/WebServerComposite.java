/*
 * Edits the web server's HTTP, HTTPS and HSTS settings and shows the server's SSL certificates.
 * The constructor first copies ports and flags from the workbench IServerAccessService into
 * fields. It then builds checkboxes and port fields from those fields, and fetches and renders the
 * certificates with a GetSSLRequester run on the calling thread. Port edits are validated as they
 * are typed, and problems are published to the caller's ObservableErrorList under two fixed keys.
 * The fields stay the baseline until updateSettings copies the widget state into them. hasChanged
 * compares the widgets against that baseline, and the getters expose it.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.serveraccess.IServerAccessService;
import com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess.certwizard.EditCertWizard;
import com.obmenix.isxc.settings.requesters.GetSSLRequester;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.netbotz.model.serveradmin.WebServerSettings;
import com.netbotz.ssl.SSLCertificate;
import com.netbotz.ssl.SSLConfig;
import com.netbotz.xfer.settings.SSLSettings;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class WebServerComposite extends Composite
{

  // UI objects
  private final Text                   httpPortText;
  private final Text                   httpsPortText;
  /**
   * Enabled only while httpsEnabledButton is selected; see updateCheckboxes.
   */
  private final Button                 httpEnabledButton;
  /**
   * Made non-editable in the constructor, and updateCheckboxes never enables it, so its selection
   * stays the value loaded from the service.
   */
  private final Button                 httpsEnabledButton;
  private final Button                 hstsButton;

  // Settings objects
  private int                          httpPort, httpsPort;
  /**
   * Baseline values: getWebServerSettings loads them, updateSettings replaces them, and hasChanged
   * and the getters read them.
   */
  private boolean                      httpEnabled, httpsEnabled, hstsEnabled;

  // Other objects
  private final ObservableErrorList    errorList;

  /**
   * Set only when the certificate request succeeds. The manage button exists only in that case and
   * passes this object's config to the wizard when clicked.
   */
  private SSLSettings                      sslSettings;

  // Error messages
  private static final String          INVALID_PORT_ERROR = "invalidPort";
  /**
   * Keys under which errors are added to and removed from errorList. Both port fields share each
   * key, so either field can clear an error the other raised.
   */
  private static final String          EQUAL_PORT_ERROR   = "portsEqual";

  /**
   * Constructor
   *
   * @param parent
   * @param errorList
   */
  public WebServerComposite(Composite parent, int style, ObservableErrorList errorList)
  {
    super(parent, style);

    this.errorList = errorList;

    // Must run before any widget is created, since the checkbox selections and port texts below
    // read the fields it sets.
    getWebServerSettings();

    // Set up the composite
    setLayout(new GridLayout(1, true));
    setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

    Label webWarningLabel = new Label(this, SWT.WRAP | SWT.READ_ONLY);
    webWarningLabel.setText(Messages.webServerWarning);
    GridData webData = new GridData(SWT.FILL, SWT.NONE, true, false);
    webData.widthHint = 150;
    webData.horizontalSpan = 2;
    webWarningLabel.setLayoutData(webData);

    Composite webSettingsComp = new Composite(this, SWT.NONE);
    webSettingsComp.setLayout(new GridLayout(1, true));
    webSettingsComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));

    // Http
    Group httpComp = new Group(webSettingsComp, SWT.NONE);
    httpComp.setLayout(new GridLayout(2, false));
    httpComp.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
    httpComp.setText(Messages.httpGroup);

    // Https
    httpsEnabledButton = new Button(httpComp, SWT.CHECK);
    httpsEnabledButton.setText(Messages.webServerEnableLabel + ' ' + Messages.webServerHTTPSPortLabel + ':');
    httpsEnabledButton.setSelection(httpsEnabled);
    httpsEnabledButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    httpsEnabledButton.setEnabled(false);

    httpsPortText = new Text(httpComp, SWT.BORDER);
    GridData portData2 = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    portData2.widthHint = 50;
    httpsPortText.setLayoutData(portData2);
    // A disabled protocol has port 0 or less, so the field shows 443 instead. For example, a
    // loaded HTTPS port of 0 gives the text 443 in a disabled field.
    httpsPortText.setText(httpsEnabled ? httpsPort + "" : "443");
    httpsPortText.setEnabled(httpsEnabled);

    httpsPortText.addModifyListener(new ModifyListener()
    {

      @Override
      public void modifyText(ModifyEvent e)
      {
        // Both fields are fully validated first, then checked for equality. Equality compares the
        // raw text, so 80 and 080 are not reported as equal.
        validatePorts();
        if (httpsPortText.getText().equals(httpPortText.getText()))
        {
          errorList.addError(EQUAL_PORT_ERROR, Messages.webServerEqualPortError);
        } else
        {
          errorList.removeError(EQUAL_PORT_ERROR);
        }
      }
    });

    // Http
    httpEnabledButton = new Button(httpComp, SWT.CHECK);
    httpEnabledButton.setText(Messages.webServerEnableLabel + ' ' + Messages.webServerHTTPPortLabel + ':');
    httpEnabledButton.setSelection(httpEnabled);
    httpEnabledButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    // Toggling HTTP re-runs updateCheckboxes so its port field follows the new selection.
    httpEnabledButton.addSelectionListener(new SelectionListener()
                                           {

                                             @Override
                                             public void widgetDefaultSelected(SelectionEvent e)
                                             {
                                             }

                                             @Override
                                             public void widgetSelected(SelectionEvent e)
                                             {
                                               updateCheckboxes();
                                             }
                                           });

    httpPortText = new Text(httpComp, SWT.BORDER);
    GridData portData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    portData.widthHint = 50;
    httpPortText.setLayoutData(portData);
    // As with HTTPS, a loaded port of 0 or less shows 80.
    httpPortText.setText(httpEnabled ? httpPort + "" : "80");
    httpPortText.setEnabled(httpEnabled);
    httpPortText.addModifyListener(new ModifyListener()
    {
      @Override
      public void modifyText(ModifyEvent e)
      {
        validatePorts();
        // Same pair of checks as the HTTPS listener, so editing either field refreshes both
        // errors.
        if (httpPortText.getText().equals(httpsPortText.getText()))
        {
          errorList.addError(EQUAL_PORT_ERROR, Messages.webServerEqualPortError);
        } else
        {
          errorList.removeError(EQUAL_PORT_ERROR);
        }
      }
    });

    hstsButton = new Button(httpComp, SWT.CHECK);
    hstsButton.setText(Messages.webServerHSTSLabel);
    hstsButton.setSelection(hstsEnabled);
    hstsButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    // The HSTS selection is read only by hasChanged and updateSettings.
    hstsButton.addSelectionListener(new SelectionListener()
                                    {

                                      @Override
                                      public void widgetDefaultSelected(SelectionEvent e)
                                      {
                                      }

                                      @Override
                                      public void widgetSelected(SelectionEvent e)
                                      {
                                        updateCheckboxes();
                                      }
                                    });

    // Empty label filling the second column of the HSTS row in the two-column group.
    Label spacer = new Label(httpComp, SWT.NONE);
    GridData spaceData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    spaceData.widthHint = 50;
    spacer.setLayoutData(spaceData);

    // Placed below the port group. The call waits for the SSL request to finish.
    makeCertInfoArea(this);

    // Applies the enable rules once so the initial state matches the loaded selections.
    updateCheckboxes();
    WidgetUtils.addTabHighlighting(parent);
  }

  /**
   * On a successful request, builds either a no-certificate message or one tab per certificate,
   * plus a manage button. On failure it shows only an error message.
   */
  private void makeCertInfoArea(Composite parent)
  {
    Group certComposite = new Group(parent, SWT.BORDER);
    certComposite.setText(Messages.sslCertGroupTitle);
    certComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    GridLayout layout = new GridLayout();
    certComposite.setLayout(layout);

    // run is called directly against the host of the current ServerConnectionData, so the
    // constructor blocks until the request completes.
    final GetSSLRequester sslReq = new GetSSLRequester(ServerConnectionData.getInstance().getHost());
    sslReq.run();

    if (sslReq.isSuccess())
    {
      sslSettings = sslReq.getSSLSettings();
      // A null or empty certificate list gets a message, but the manage button below is still
      // added.
      if (sslSettings.getCertificate() == null || sslSettings.getCertificate().isEmpty())
      {
        Label noCertificateFoundText = new Label(certComposite, SWT.READ_ONLY);
        noCertificateFoundText.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, true, false, 2, 1));
        noCertificateFoundText.setText(Messages.noCertFoundMessage);
      } else
      {
        TabFolder tabFolder = new TabFolder(certComposite, SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // 1-based position used in the labels of tabs for certificates without a common name. It
        // counts every certificate, so a second certificate without a CN is labelled with the
        // group title followed by 2.
        int certIndex = 1;
        for (SSLCertificate cert : sslSettings.getCertificate())
        {
          SSLConfig issuedToSettings = cert.getIssuedTo();

          TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
          String tabLabel;
          if (issuedToSettings.getCommonName() != null && !issuedToSettings.getCommonName().isEmpty())
          {
            tabLabel = issuedToSettings.getCommonName();
          } else
          {
            tabLabel = Messages.sslCertGroupTitle + " " + certIndex;
          }
          tabItem.setText(tabLabel);
          Composite certDetailsComposite = new Composite(tabFolder, SWT.NONE);
          certDetailsComposite.setLayout(new GridLayout(2, false));
          tabItem.setControl(certDetailsComposite);

          Label issuedTo = new Label(certDetailsComposite, SWT.READ_ONLY);
          // A bold copy of the parent's first font is built for each tab, with the height passed
          // through a float back to int. SWT fonts hold OS resources, so the dispose listener
          // frees this one when the tab's composite is disposed.
          FontData[] fd = parent.getFont().getFontData();
          float size = fd[0].height;
          Font headerFont = new Font(Display.getCurrent(), fd[0].getName(), Float.valueOf(size).intValue(),
                                  SWT.BOLD);
          certDetailsComposite.addDisposeListener(e -> headerFont.dispose());

          issuedTo.setFont(headerFont);
          // Section headers span both columns of the two-column grid. Every other row is a
          // caption/value pair.
          issuedTo.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, true, false, 2, 1));
          issuedTo.setText(Messages.issuedTo);

          Label cnIssuedTo = new Label(certDetailsComposite, SWT.NONE);
          // NLS.bind substitutes the attribute abbreviation into the message's first argument
          // slot.
          cnIssuedTo.setText(NLS.bind(Messages.commonName, new String[] { "CN" }));
          Label cnIssuedToValue = new Label(certDetailsComposite, SWT.NONE);
          // nullCheck turns a missing subject attribute into empty text, because SWT's
          // Label.setText rejects null.
          cnIssuedToValue.setText(nullCheck(issuedToSettings.getCommonName()));

          Label oIssuedTo = new Label(certDetailsComposite, SWT.NONE);
          oIssuedTo.setText(NLS.bind(Messages.organization, new String[] { "O" }));
          Label oIssuedToValue = new Label(certDetailsComposite, SWT.NONE);
          oIssuedToValue.setText(nullCheck(issuedToSettings.getOrganization()));

          Label ouIssuedTo = new Label(certDetailsComposite, SWT.NONE);
          ouIssuedTo.setText(NLS.bind(Messages.organizationUnit, new String[] { "OU" }));
          Label ouIssuedToValue = new Label(certDetailsComposite, SWT.NONE);
          ouIssuedToValue.setText(nullCheck(issuedToSettings.getOrganizationalUnit()));

          Label snIssuedTo = new Label(certDetailsComposite, SWT.NONE);
          snIssuedTo.setText(Messages.serialNumber);
          Label snIssuedToValue = new Label(certDetailsComposite, SWT.NONE);
          snIssuedToValue.setText(nullCheck(cert.getSerialNumber()));

          SSLConfig issuedBySettings = cert.getIssuedBy();
          Label issuedBy = new Label(certDetailsComposite, SWT.NONE);
          issuedBy.setFont(headerFont);
          issuedBy.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, true, false, 2, 1));
          issuedBy.setText(Messages.issuedBy);

          Label cnIssuedBy = new Label(certDetailsComposite, SWT.NONE);
          cnIssuedBy.setText(NLS.bind(Messages.commonName, new String[] { "CN" }));
          Label cnIssuedByValue = new Label(certDetailsComposite, SWT.NONE);
          cnIssuedByValue.setText(nullCheck(issuedBySettings.getCommonName()));

          Label oIssuedBy = new Label(certDetailsComposite, SWT.NONE);
          oIssuedBy.setText(NLS.bind(Messages.organization, new String[] { "O" }));
          Label oIssuedByValue = new Label(certDetailsComposite, SWT.NONE);
          oIssuedByValue.setText(nullCheck(issuedBySettings.getOrganization()));

          Label ouIssuedBy = new Label(certDetailsComposite, SWT.NONE);
          ouIssuedBy.setText(NLS.bind(Messages.organizationUnit, new String[] { "OU" }));
          Label ouIssuedByValue = new Label(certDetailsComposite, SWT.NONE);
          ouIssuedByValue.setText(nullCheck(issuedBySettings.getOrganizationalUnit()));

          Label validity = new Label(certDetailsComposite, SWT.NONE);
          validity.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, true, false, 2, 1));
          validity.setText(Messages.validity);
          validity.setFont(headerFont);

          Label issuedOn = new Label(certDetailsComposite, SWT.NONE);
          // ICU SimpleDateFormat without a pattern uses the default pattern for the default
          // locale. The same formatter serves both dates.
          DateFormat format = new SimpleDateFormat();
          issuedOn.setText(Messages.issuedOn);
          Label issuedOnValue = new Label(certDetailsComposite, SWT.NONE);
          issuedOnValue.setText(format.format(cert.getIssuedOn()));

          Label expiresOn = new Label(certDetailsComposite, SWT.NONE);
          expiresOn.setText(Messages.expiresOn);
          Label expiresOnValue = new Label(certDetailsComposite, SWT.NONE);
          expiresOnValue.setText(format.format(cert.getExpires()));

          Label fingerPrints = new Label(certDetailsComposite, SWT.NONE);
          fingerPrints.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, true, false, 2, 1));
          fingerPrints.setText(Messages.fingerprints);
          fingerPrints.setFont(headerFont);
          Label sha256 = new Label(certDetailsComposite, SWT.NONE);
          sha256.setText("SHA256::");
          Label sha256Value = new Label(certDetailsComposite, SWT.NONE);
          sha256Value.setText(cert.getSHA256());
          Label sha1 = new Label(certDetailsComposite, SWT.NONE);
          sha1.setText("SHA1:");
          Label sha1Value = new Label(certDetailsComposite, SWT.NONE);
          sha1Value.setText(cert.getSHA1());
          certIndex++;
        }
      }
      // Added in both success branches, after the certificate display.
      Button editKey = new Button(certComposite, SWT.PUSH);
      editKey.setText(Messages.manageCert);
      editKey.addSelectionListener(new SelectionAdapter()
      {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
          // sslSettings is read at click time and holds the result of the request made during
          // construction.
          EditCertWizard wizard = new EditCertWizard(sslSettings.getConfig());
          WizardDialog wd = new WizardDialog(getShell(), wizard);
          // The wizard also listens to its own dialog's page changes. create builds the dialog
          // contents before open shows them.
          wd.addPageChangingListener(wizard);
          wd.create();
          wd.open();
        }
      });
    } else
    {
      // Failed request: only this message is shown, with no manage button.
      Label errorLoadingCertText = new Label(certComposite, SWT.READ_ONLY);
      errorLoadingCertText.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, true, false, 2, 1));
      errorLoadingCertText.setText(Messages.errorLoadingCertMessage);
    }
  }

  /**
   * Maps null to empty text for labels; any other string passes through unchanged.
   */
  private String nullCheck(String value)
  {
    return value == null ? "" : value;
  }

  /**
   * Validate the port numbers.
   */
  private void validatePorts()
  {
    // Checks HTTP first, then HTTPS, under one shared error key.
    String[] ports = new String[] {
            httpPortText.getText(),
            httpsPortText.getText() };

    for (int i = 0; i < ports.length; i++)
    {
      String portText = ports[i];

      try
      {
        int port = Integer.parseInt(portText);
        // Valid ports are 1 to 65535 minus a fixed list of excluded numbers. For example, 8080
        // passes, while 0, 70000 and 22 fail.
        if (port < 1 || port > 65535
                || port == 20
                || port == 21
                || port == 22
                || port == 23
                || port == 25
                || port == 123
                || port == 161
                || port == 162
                || port == 389)
        {
          errorList.addError(INVALID_PORT_ERROR, Messages.webServerInvalidPortError);
        } else
        {
          errorList.removeError(INVALID_PORT_ERROR);
        }
      } catch (NumberFormatException nfe)
      {
        // Non-numeric text such as abc fails parsing and counts as invalid.
        errorList.addError(INVALID_PORT_ERROR, Messages.webServerInvalidPortError);
      }
      // Stops once the key is set, so the next port cannot remove an error raised by the previous
      // one. For example, HTTP 22 with HTTPS 443 keeps the error. A valid HTTP port removes the
      // key, and then a failing HTTPS port adds it back.
      if (errorList.getErrors().get(INVALID_PORT_ERROR) != null)
      {
        break;
      }
    }

  }

  /**
   * Get the web server settings from the service.
   */
  private void getWebServerSettings()
  {

    IServerAccessService serverAccessService = PlatformUI.getWorkbench().getService(IServerAccessService.class);
    WebServerSettings webSettings = serverAccessService.getWebSettings();
    httpPort = webSettings.getHttpPort();
    httpsPort = webSettings.getHttpsPort();
    // A port of 0 or less means the protocol is off. For example, an HTTP port of 0 gives
    // httpEnabled false while httpPort keeps 0.
    httpEnabled = webSettings.getHttpPort() > 0;
    httpsEnabled = webSettings.getHttpsPort() > 0;
    hstsEnabled = webSettings.isHstsEnabled();

  }

  /**
   * Both port texts must parse as integers, because parseInt runs before the enabled test and
   * throws otherwise. A port difference counts only if the protocol was enabled in the baseline.
   * For example, HTTP disabled with baseline 0 and text 80 is unchanged unless the checkbox
   * differs.
   */
  public boolean hasChanged()
  {
    // check ports
    if ((httpPort != Integer.parseInt(httpPortText.getText()) && httpEnabled)
            || (httpsPort != Integer.parseInt(httpsPortText.getText()) && httpsEnabled))
    {
      return true;
    }

    // check enables
    if (httpEnabled != httpEnabledButton.getSelection() || httpsEnabled != httpsEnabledButton.getSelection()
                                                  || hstsEnabled != hstsButton.getSelection())
    {
      // A checkbox that differs from its baseline flag, HSTS included, counts as a change.
      return true;
    }
    return false;
  }

  /**
   * Makes the current widget state the new baseline, with the same parse requirement as
   * hasChanged. The text of a disabled protocol's field, such as the default 80, becomes its
   * stored port even though its flag is false.
   */
  public void updateSettings()
  {
    // Update settings object
    httpPort = Integer.parseInt(httpPortText.getText());
    httpsPort = Integer.parseInt(httpsPortText.getText());

    httpEnabled = httpEnabledButton.getSelection();
    httpsEnabled = httpsEnabledButton.getSelection();
    hstsEnabled = hstsButton.getSelection();
  }

  /*
   * Getters
   */

  public int getHttpPort()
  {
    // Getters return the baseline: the loaded value until updateSettings runs, then the copied
    // widget value.
    return httpPort;
  }

  public int getHttpsPort()
  {
    return httpsPort;
  }

  public boolean isHttpEnabled()
  {
    return httpEnabled;
  }

  public boolean isHttpsEnabled()
  {
    return httpsEnabled;
  }

  public boolean isHstsEnabled()
  {
    return hstsEnabled;
  }

  /**
   * Enable the port controls according to the state of the checkboxes.
   */
  private void updateCheckboxes()
  {
    // HTTP can be toggled only while HTTPS is selected. Each port field is editable only while its
    // own checkbox is selected.
    httpEnabledButton.setEnabled(httpsEnabledButton.getSelection());
    httpPortText.setEnabled(httpEnabledButton.getSelection());
    httpsPortText.setEnabled(httpsEnabledButton.getSelection());
  }
}
