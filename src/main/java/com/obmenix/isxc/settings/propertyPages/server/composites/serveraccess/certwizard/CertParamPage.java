/*
 * Collects the certificate subject fields (CN, O, OU, L, ST, C and email) plus a private key
 * length, and turns them into an SSLConfig through getConfig. Listeners on the fields keep the
 * page's error list current: one entry per empty required field and one for a non-letter in the
 * country field. isPageComplete combines those errors with its own checks on the fields. The
 * wizard fills the fields from the server's config with loadParams when the page is entered, and
 * getNextPage routes on ChooseWiselyPage's choice to either the confirmation page or the CSR page.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess.certwizard;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.netbotz.ssl.SSLConfig;
import com.netbotz.ssl.SSLKeyLength;

import java.util.regex.Pattern;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CertParamPage extends ErrorMessagingWizardPage
{
    /**
     * Single error key for bad country characters, shared by every verify event rather than
     * suffixed per field.
     */
    private static final String INVALID_CHAR = "INVALID_CHAR";
    public static final String NAME = "CertAttributePage"; //$NON-NLS-1$
    private Text cnValue;
    private Text oValue;
    private Text ouValue;
    private Text lValue;
    private Text sValue;
    private Text cValue;
    private Text eValue;
    private Combo keyLengthCombo;
    /**
     * Matches zero to two ASCII letters and is applied to e.text, the text being inserted, not the
     * whole field: typing "u" matches, pasting "u1" does not, and a deletion (empty e.text)
     * matches and clears the error.
     */
    private static final String COUNTRY_CODES = "([a-zA-Z]){0,2}";
    
    
    /**
     * Prefix joined with each field's data code, e.g. "EMPTY_FIELD" + "CN" gives "EMPTY_FIELDCN",
     * so each field has its own entry and filling one field clears only its own error.
     */
    protected static final String EMPTY_FIELD = "EMPTY_FIELD";

    public CertParamPage()
    {
        super(NAME);
        setTitle(Messages.certParamTitle);
        setMessage(Messages.certParamMessage);
    }

    public void createControl(Composite parent)
    {
        Composite comp = new Composite(parent, SWT.BORDER);
        comp.setLayout(new GridLayout(2, false));
        // One listener shared by the six required fields; the email field is not attached to it.
        ModifyListener ml = new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Makes the container re-query isPageComplete so the Next and Finish buttons
                // follow the field contents.
                getWizard().getContainer().updateButtons();
                if(((Text)e.widget).getText().isEmpty())
                {
                    getErrorList().addError(EMPTY_FIELD + e.widget.getData(),Messages.emptyFieldError);
                }else
                {
                    getErrorList().removeError(EMPTY_FIELD + e.widget.getData());
                }
            }
        };
        
        VerifyListener vlCountry = new VerifyListener()
        {
            
            public void verifyText(VerifyEvent e)
            {
                // Verify runs before the change is applied; e.doit is left untouched, so bad text
                // is still inserted and only the recorded error blocks completion.
                if(Pattern.matches(COUNTRY_CODES, e.text))
                {
                    getErrorList().remove(INVALID_CHAR);
                }
                else
                {
                    getErrorList().addError(INVALID_CHAR,Messages.invalidChar);
                }
            }
        };
        
        Label cn = new Label(comp,SWT.NONE);
        cn.setText(NLS.bind(Messages.commonName, "CN"));
        cnValue = new Text(comp, SWT.BORDER);
        cnValue.addModifyListener(ml);
        // The data code both identifies the field in EMPTY_FIELD keys and matches the code shown
        // in the label.
        cnValue.setData("CN");
        setLayoutData(cnValue);
        
        Label o = new Label(comp, SWT.NONE);
        o.setText(NLS.bind(Messages.organization, "O"));
        oValue = new Text(comp, SWT.BORDER);
        oValue.addModifyListener(ml);
        oValue.setData("O");
        setLayoutData(oValue);
        
        Label ou = new Label(comp, SWT.NONE);
        ou.setText(NLS.bind(Messages.organizationUnit, "OU"));
        ouValue = new Text(comp, SWT.BORDER);
        ouValue.addModifyListener(ml);
        ouValue.setData("OU");
        setLayoutData(ouValue);
        
        Label l = new Label(comp, SWT.NONE);
        l.setText(NLS.bind(Messages.locality, "L"));
        lValue = new Text(comp, SWT.BORDER);
        lValue.addModifyListener(ml);
        lValue.setData("L");
        setLayoutData(lValue);
        
        Label s = new Label(comp, SWT.NONE);
        s.setText(NLS.bind(Messages.state, "ST"));
        sValue = new Text(comp, SWT.BORDER);
        sValue.addModifyListener(ml);
        sValue.setData("ST");
        setLayoutData(sValue);
        
        Label c = new Label(comp, SWT.NONE);
        c.setText(NLS.bind(Messages.country, "C"));
        cValue = new Text(comp, SWT.BORDER);
        // Two characters at most, matching a two-letter country code; isPageComplete additionally
        // requires exactly two.
        cValue.setTextLimit(2);
        cValue.addModifyListener(ml);
        cValue.addVerifyListener(vlCountry);
        cValue.setData("C");
        setLayoutData(cValue);
        
        Label e = new Label(comp, SWT.NONE);
        e.setText(Messages.email);
        // Email has no listeners and is not checked by isPageComplete, so it may stay empty.
        eValue = new Text(comp, SWT.BORDER);
        eValue.setData("E");
        setLayoutData(eValue);

        Label keyLengthLabel = new Label(comp, SWT.NONE);
        keyLengthLabel.setText(Messages.privateKeyLength);
        keyLengthCombo = new Combo(comp, SWT.BORDER| SWT.READ_ONLY);
        keyLengthCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // One entry per SSLKeyLength constant, in declaration order, shown as its numeric length;
        // getConfig reverses this by prefixing "LEN_", so an entry shown as 2048 is looked up as
        // LEN_2048.
        for (SSLKeyLength value : SSLKeyLength.values()){
            keyLengthCombo.add(String.valueOf(value.getLength()));
        }
        // Defaults to the first length until loadParams selects the server's current one.
        keyLengthCombo.select(0);
        
        setControl(comp);
    }

    private void setLayoutData(Text control)
    {
        // Fills and grabs horizontal space, keeping the default height.
        control.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
    }

    public IWizardPage getNextPage(){
        // The choice is read each time navigation asks, so changing the radio selection and coming
        // back reroutes; anything other than SELF_SIGNED leads to the CSR page.
        ChooseWiselyPage choosePage = (ChooseWiselyPage) getWizard().getPage(ChooseWiselyPage.NAME);
        int choice = choosePage.getChoice();
        IWizardPage page;
        if(choice == ChooseWiselyPage.SELF_SIGNED)
        {
            page = getWizard().getPage(CertChangeConfirmationPage.NAME);
        }else
        {
            page = getWizard().getPage(CSRPage.NAME);
        }
            
        return page;
    }
    
    @Override
    public boolean isPageComplete()
    {
        // All five text fields before country must be non-empty, the country must be exactly two
        // characters, and no EMPTY_FIELD or INVALID_CHAR entry may remain in the error list.
        return !cnValue.getText().isEmpty()
                && !oValue.getText().isEmpty()
                && !ouValue.getText().isEmpty()
                && !lValue.getText().isEmpty()
                && !sValue.getText().isEmpty()
                && !(cValue.getText().length() != 2)
                && getErrorList().getErrors().isEmpty();              
    }

    public void loadParams(SSLConfig sslConfig)
    {
        // Each setText fires the modify listener, so loading a config also refreshes the
        // empty-field errors and the buttons.
        cnValue.setText(sslConfig.getCommonName());
        oValue.setText(sslConfig.getOrganization());
        ouValue.setText(sslConfig.getOrganizationalUnit());
        lValue.setText(sslConfig.getLocality());
        sValue.setText(sslConfig.getState());
        cValue.setText(sslConfig.getCountry());
        // A null email or the literal string "null" from the config is shown as an empty field.
        String email = (sslConfig.getEmail() == null || sslConfig.getEmail().equals("null")) ?  "" : sslConfig.getEmail();
        eValue.setText(email);
        // If the server's key length is not one of the listed entries, indexOf returns -1 and
        // Combo.select ignores the out-of-range index, leaving the previous selection.
        keyLengthCombo.select(keyLengthCombo.indexOf(String.valueOf(sslConfig.getKeyLength())));
    }
    
    public SSLConfig getConfig()
    {
        // Builds a new SSLConfig from the current widget values on every call; CSRPage.loadCSR and
        // the self-signed finish path both depend on it.
        return new SSLConfig(cnValue.getText(), oValue.getText(), ouValue.getText(), lValue.getText(), sValue.getText(), cValue.getText(), eValue.getText(), SSLKeyLength.valueOf("LEN_" + keyLengthCombo.getItem(keyLengthCombo.getSelectionIndex())));
    }

	@Override
	public void setInitialFocus()
	{
		// Puts the cursor in the first field when EditCertWizard reports this page as shown.
		cnValue.setFocus();		
	}

   
}
