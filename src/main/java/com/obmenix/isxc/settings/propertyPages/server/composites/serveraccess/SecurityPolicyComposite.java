/*
 * Shows the server's crypto policy in a read-only drop-down and reports whether a different policy
 * has been picked. The constructor fetches a CryptoPolicySettings object from the workbench's
 * IServerAccessService. It fills the combo from a policy-to-name map and selects the current
 * policy's name. hasChanged and getSecurityPolicy both turn the selected name back into a policy
 * through getPolicyFromDisplayName, and getSecurityPolicy writes that policy into the same
 * settings object it returns. resetSettings fetches the settings again and reselects the combo,
 * dropping any pending choice.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.serveraccess.IServerAccessService;
import com.netbotz.model.serveradmin.CryptoPolicy;
import com.netbotz.model.serveradmin.CryptoPolicySettings;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class SecurityPolicyComposite extends Composite
{
  /**
   * Read-only combo, so setText can only select one of the added display names and never accepts
   * free text.
   */
  private final Combo                      securityPolicyCombo;
  /**
   * Settings object fetched from the service. It is the baseline for hasChanged, and
   * getSecurityPolicy mutates it in place and hands it out, so callers share this instance.
   */
  private CryptoPolicySettings             securityPolicy;
  /**
   * Maps each of the five policies to its localized label. The labels must be distinct for the
   * reverse lookup in getPolicyFromDisplayName to give one answer.
   */
  private final Map<CryptoPolicy, String>  policyToDisplayNameMap;

  /**
   * Constructor
   *
   * @param parent
   * @param style
   */
  public SecurityPolicyComposite(Composite parent, int style)
  {
    super(parent, style);

    // Settings are read before any widget is built because the combo selection and the FIPS labels
    // below depend on them.
    IServerAccessService serverAccessService = PlatformUI.getWorkbench().getService(IServerAccessService.class);
    securityPolicy = serverAccessService.getSecurityPolicy();

    policyToDisplayNameMap = new HashMap<CryptoPolicy, String>();
    policyToDisplayNameMap.put(CryptoPolicy.DCE,Messages.securityPolicyDCE );
    policyToDisplayNameMap.put(CryptoPolicy.DEFAULT,Messages.securityPolicyDefault );
    policyToDisplayNameMap.put(CryptoPolicy.FUTURE,Messages.securityPolicyFuture );
    policyToDisplayNameMap.put(CryptoPolicy.LEGACY,Messages.securityPolicyLegacy );
    policyToDisplayNameMap.put(CryptoPolicy.FIPS,Messages.securityPolicyFips );

    setLayout(new GridLayout(1, false));
    setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

    // Six wrapping explanatory labels follow. The widthHint of 150 keeps their preferred width
    // small, so the text wraps to the width FILL assigns instead of widening the page.
    Label securityPolicyMessage = new Label(this, SWT.WRAP | SWT.READ_ONLY);
    securityPolicyMessage.setText(Messages.securityPolicyMessage);
    GridData securityData = new GridData(SWT.FILL, SWT.NONE, true, false);
    securityData.widthHint = 150;
    securityPolicyMessage.setLayoutData(securityData);

    Label securityPolicyMessageLegacy = new Label(this, SWT.WRAP | SWT.READ_ONLY);
    securityPolicyMessageLegacy.setText(Messages.securityPolicyMessageLegacy);
    securityData = new GridData(SWT.FILL, SWT.NONE, true, false);
    securityData.widthHint = 150;
    securityPolicyMessageLegacy.setLayoutData(securityData);

    Label securityPolicyMessageDefault = new Label(this, SWT.WRAP | SWT.READ_ONLY);
    securityPolicyMessageDefault.setText(Messages.securityPolicyMessageDefault);
    securityData = new GridData(SWT.FILL, SWT.NONE, true, false);
    securityData.widthHint = 150;
    securityPolicyMessageDefault.setLayoutData(securityData);

    Label securityPolicyMessageFuture = new Label(this, SWT.WRAP | SWT.READ_ONLY);
    securityPolicyMessageFuture.setText(Messages.securityPolicyMessageFuture);
    securityData = new GridData(SWT.FILL, SWT.NONE, true, false);
    securityData.widthHint = 150;
    securityPolicyMessageFuture.setLayoutData(securityData);

    Label securityPolicyMessageDCE = new Label(this, SWT.WRAP | SWT.READ_ONLY);
    securityPolicyMessageDCE.setText(Messages.securityPolicyMessageDCE);
    securityData = new GridData(SWT.FILL, SWT.NONE, true, false);
    securityData.widthHint = 150;
    securityPolicyMessageDCE.setLayoutData(securityData);

    Label securityPolicyMessageFIPS = new Label(this, SWT.WRAP | SWT.READ_ONLY);
    securityPolicyMessageFIPS.setText(Messages.securityPolicyMessageFIPS);
    securityData = new GridData(SWT.FILL, SWT.NONE, true, false);
    securityData.widthHint = 150;
    securityPolicyMessageFIPS.setLayoutData(securityData);

    // Two equal columns pair each caption with its value: the policy caption with the combo, and
    // the FIPS caption with yes or no.
    Composite securityComp    = new Composite(this,SWT.NONE);
    securityComp.setLayout(new GridLayout(2,true));
    securityComp.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false));

    Label securityPolicyLabel = new Label(securityComp,SWT.READ_ONLY);
    securityPolicyLabel.setLayoutData(new GridData(SWT.BEGINNING,SWT.TOP,false,false));
    securityPolicyLabel.setText(Messages.securityPolicyLabel);

    securityPolicyCombo = new Combo(securityComp, SWT.DROP_DOWN | SWT.READ_ONLY);
    securityPolicyCombo.setLayoutData(new GridData(SWT.BEGINNING,SWT.TOP,false,false));
    // Items are added in HashMap iteration order, which is not the order of the put calls above.
    for ( String value : policyToDisplayNameMap.values() )
    {
      securityPolicyCombo.add(value);
    }
    // Selects the stored policy's label; for example, a stored FIPS policy selects
    // Messages.securityPolicyFips.
    securityPolicyCombo.setText(policyToDisplayNameMap.get(securityPolicy.getCryptoPolicy()));

    Label fipsStateLabel = new Label(securityComp,SWT.READ_ONLY);
    fipsStateLabel.setLayoutData(new GridData(SWT.BEGINNING,SWT.TOP,false,false));
    fipsStateLabel.setText(Messages.fipsModeLabel);

    Label fipsStateValue = new Label(securityComp,SWT.READ_ONLY);
    fipsStateValue.setLayoutData(new GridData(SWT.BEGINNING,SWT.TOP,false,false));
    // Shows whether FIPS is currently active, which is separate from the configured policy shown
    // in the combo.
    fipsStateValue.setText(securityPolicy.isFipsActive()?Messages.yes:Messages.no);

    // The extra instruction label is added only when FIPS is the configured policy but is not
    // active. An active FIPS policy, or any other policy, adds nothing.
    if ( securityPolicy.getCryptoPolicy() == CryptoPolicy.FIPS && ! securityPolicy.isFipsActive() )
    {
      Label fipsRebootLabel = new Label(this, SWT.WRAP | SWT.READ_ONLY);
      fipsRebootLabel.setText(Messages.fipsRebootInstruction);
      GridData fipsRebootGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
      fipsRebootGridData.widthHint = 150;
      fipsRebootLabel.setLayoutData(fipsRebootGridData);
    }
  }

  public void resetSettings()
  {
    // Replaces the stored object with a fresh one from the service, so changes written earlier by
    // getSecurityPolicy no longer affect hasChanged.
    IServerAccessService serverAccessService = PlatformUI.getWorkbench().getService(IServerAccessService.class);
    securityPolicy = serverAccessService.getSecurityPolicy();
    securityPolicyCombo.setText(policyToDisplayNameMap.get(securityPolicy.getCryptoPolicy()));
  }

  /**
   * Get a crypto policy from its display name.
   *
   * @param displayName of the desired crypto policy
   * @return the policy, the current policy if the name is not found
   */
  private CryptoPolicy getPolicyFromDisplayName(String displayName)
  {

    // Assume current value
    CryptoPolicy returnValue = securityPolicy.getCryptoPolicy();

    // Linear scan of the five entries; the first label equal to the argument wins. A name that
    // matches none, such as null, leaves the current policy.
    for ( Map.Entry<CryptoPolicy, String> entrySet : policyToDisplayNameMap.entrySet())
    {
      if ( entrySet.getValue().equals(displayName) )
      {
        returnValue = entrySet.getKey();
        break;
      }
    }

    return returnValue;
  }

  public boolean hasChanged()
  {
    // Needs a selection in the combo, because SWT's getSelectionIndex returns -1 when nothing is
    // selected and getItem rejects that index. Example: a stored DEFAULT policy with the FIPS
    // label selected yields true.
    if ( ! securityPolicy.getCryptoPolicy().equals(getPolicyFromDisplayName(securityPolicyCombo.getItem(securityPolicyCombo.getSelectionIndex()))) )
    {
      return true;
    }
    return false;
  }

  public CryptoPolicySettings getSecurityPolicy()
  {
    // Overwrites the stored policy with the selected one. After this, hasChanged compares against
    // the new choice and returns false until the selection moves.
    securityPolicy.setCryptoPolicy(getPolicyFromDisplayName(securityPolicyCombo.getItem(securityPolicyCombo.getSelectionIndex())));
    return securityPolicy;
  }
}
