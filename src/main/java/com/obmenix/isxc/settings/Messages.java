/*
 * Exposes the localized user-interface text of the settings screens in two ways: as public static
 * String fields that Eclipse NLS fills from the messages properties bundle when the class
 * initializes, and through getString, which looks a key up in a ResourceBundle loaded from the
 * same base name. Class initialization runs the RESOURCE_BUNDLE initializer first and then the
 * static block that binds the fields, so the first access to any field or to getString loads both.
 * From then on the fields are plain shared static state that every reader sees, and nothing in
 * this class reloads them.
 */
package com.obmenix.isxc.settings;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS so the static block can pass this class to NLS.initializeMessages, which sets each
 * public static non-final String field to the value whose key equals that field's name. Every
 * member declared here is static.
 */
public class Messages extends NLS {
    /**
     * Base name used by both lookups. The dots map to the package path, so the default text comes
     * from com/obmenix/isxc/settings/messages.properties and locale variants come from files such
     * as messages_fr.properties in the same folder. Changing this string without moving the files
     * leaves both the fields and getString without their text.
     */
    private static final String BUNDLE_NAME = "com.obmenix.isxc.settings.messages";

    /**
     * Loaded eagerly during class initialization for the JVM default locale at that moment, so a
     * later locale change does not affect what getString returns. If no bundle exists for this
     * base name, getBundle throws MissingResourceException inside the static initializer. The
     * class then fails with ExceptionInInitializerError, and the static block that binds the
     * fields never runs. Being private static final, this field is not one of the fields NLS
     * fills.
     */
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Each field like this one is bound by name: NLS looks for a key spelled exactly
     * certActionMessage, letter case included. Renaming the field without renaming the key, or the
     * reverse, leaves the field without its text. A key in the file that no field names is ignored
     * by this binding but can still be read through getString.
     */
    public static String certActionMessage;

    public static String certActionTitle;

    public static String certConfirmationPageMessage;

    public static String certConfirmationPageTitle;

    public static String certParamMessage;

    public static String certParamTitle;

    /**
     * certSigningReq and certSigningReqTitle are two unrelated keys as far as NLS is concerned. It
     * matches whole names only and never derives one value from another, so both must exist in the
     * properties file.
     */
    public static String certSigningReq;

    public static String certSigningReqTitle;

    /**
     * Each choice has its own key, so each option's label can be translated on its own. Adding a
     * choice needs both a new field and a key of the same name.
     */
    public static String choiceCSR;

    public static String choiceInstall;

    public static String choiceSelfSigned;

    /**
     * These fields are bound separately from the similarly named commonNameLabel,
     * organizationLabel and organizationalUnitLabel further down. commonName and commonNameLabel
     * read different keys and may hold different text.
     */
    public static String commonName;

    public static String country;

    public static String email;

    public static String importCertButton;

    public static String importCertDirections;

    public static String importCertTitle;

    public static String invalidCertError;

    public static String invalidCertErrorDesc;

    /**
     * A message like this is copied into the field unchanged. NLS does no formatting when it
     * initializes the fields, so any markers inside the translated text stay as they are until a
     * caller formats the string.
     */
    public static String invalidChar;

    public static String locality;

    /**
     * The networkSettings prefix exists only in the names. NLS has no notion of groups, so each
     * tab and label text is looked up by its full name, and a key missing for one of them affects
     * that field alone.
     */
    public static String networkSettingsPublicTab;

    public static String networkSettingsPrivateTab;

    public static String networkSettingsPrivateATab;

    public static String networkSettingsPrivateBTab;

    public static String networkSettingsDiscoveryTab;

    public static String networkSettingsHostnameLabel;

    public static String networkSettingsIPAddressLabel;

    public static String networkSettingsSubnetMaskLabel;

    public static String networkSettingsGatewayLabel;

    public static String networkSettingsDomainLabel;

    public static String networkSettingsPrimaryDNSLabel;

    public static String networkSettingsSecondaryDNSLabel;

    public static String networkSettingsTertiaryDNSLabel;

    /**
     * networkSettingsInvalidIPAddress and invalidIPError, declared further down, are separate
     * keys. Changing one translation leaves the other as it was.
     */
    public static String networkSettingsInvalidIPAddress;

    public static String enablePrivateNetworkLabel;

    public static String enablePrivateNetworkBLabel;

    public static String privateDhcpTimeSettings;

    public static String enableTimeOffsetLabel;

    public static String timeOffsetApplyNotification;

    /**
     * Despite its name, privateKeyLength holds text read from the bundle, not a number. Every
     * field in this class is a String filled from the properties file.
     */
    public static String privateKeyLength;

    public static String organization;

    public static String organizationUnit;

    public static String overwriteCertMessage;

    public static String privateNetworkSettingsGroupLabel;

    public static String privateNetworkStartingIp;

    public static String privateNetworkEndingIp;

    /**
     * confirmationTitle, confirmDialogTitle and confirmationDialogTitle are three distinct keys.
     * Each needs its own entry in every locale file, even if the texts happen to be the same.
     */
    public static String confirmationTitle;

    public static String blankHostnameErrorMessage;

    public static String blankDomainNameErrorMessage;

    public static String overlappingNetworkErrorMessage;

    public static String publicNetwork;

    public static String privateNetworkA;

    public static String privateNetworkB;

    public static String resetAPCDevicesButtonLabel;

    public static String selectedCertNotValid;

    public static String sslCertGroupTitle;

    public static String sslCertWizardTitle;

    public static String state;

    public static String noCertFoundMessage;

    public static String errorLoadingCertMessage;

    /**
     * Table column headings are ordinary keys. The text is fixed when the class initializes, so a
     * table built later shows the translation loaded at that moment and does not change with a
     * later change of default locale.
     */
    public static String issuedToCommonColumnLabel;

    public static String issuedToOrganizationColumnLabel;

    public static String issuedByOrganizationColumnLabel;

    public static String issuedOnColumnLabel;

    public static String expirationColumnLabel;

    public static String confirmDialogTitle;

    public static String confirmRemoveCertificateMessage;

    public static String addOpenButtonLabel;

    public static String viewOpenButtonLabel;

    public static String examineCertificateDialogTitle;

    public static String fingerprintHeaderLabel;

    public static String sha1FingerprintLabel;

    /**
     * issuedOnLabel, expiresLabel and issuedToLabel are distinct from issuedOn, expiresOn and
     * issuedTo declared elsewhere. A lookup of issuedOn never falls back to issuedOnLabel, or the
     * other way round.
     */
    public static String issuedOnLabel;

    public static String expiresLabel;

    public static String validityHeaderLabel;

    public static String serialNumberLabel;

    public static String commonNameLabel;

    public static String organizationalUnitLabel;

    public static String organizationLabel;

    public static String issuedToLabel;

    public static String issuedByLabel;

    public static String addCertificateDialogTitle;

    public static String addCertificateError;

    public static String addCertificateLabel;

    public static String importButtonLabel;

    public static String addCertificateErrorTitle;

    public static String importCertificateErrorTitle;

    public static String certificateAlreadyExistsTitle;

    public static String certificateAlreadyExistsMessage;

    /**
     * The field receives the template text exactly as written in the properties file. Substituting
     * values into it is left to whichever caller uses it, because nothing here does so.
     */
    public static String totalAvailableAddressesTemplate;

    public static String invalidIPRangeShortMessage;

    public static String invalidIPRangeErrorMessage;

    public static String changesMayCauseRestartMessage;

    public static String enablingPrivateNetworkWarningMessage;

    public static String subnetMaskErrorMessage;

    public static String privateDiscoverySettingsLabel;

    public static String trapRegistrationLabel;

    public static String enablePrivateDiscoveryLabel;

    public static String registerForTrapPollingLabel;

    public static String readCommunityNameLabel;

    public static String writeCommunityNameLabel;

    public static String addButtonLabel;

    public static String removeButtonLabel;

    public static String serialNumber;

    public static String serverSettingsMenuItem;

    public static String clientSettingsMenuItem;

    public static String publicNetworkSettingsGroupText;

    /**
     * These fields are public and not final, so any code can assign to them. Such an assignment
     * changes the text for every later reader in the same class loader, because all readers share
     * the single static field.
     */
    public static String useDefaultBrowserText;

    public static String useInternalBrowserText;

    public static String internalBrowserWarning;

    public static String internalBrowser;

    public static String externalBrowser;

    public static String useAlternateBrowserText;

    /**
     * Short names such as path, browse and test are still whole keys. A second field with the same
     * name cannot be declared in this class, so each key is bound to at most one field.
     */
    public static String path;

    public static String browse;

    public static String test;

    public static String browserTestFailedMessage;

    public static String browserTestFailedTitle;

    public static String testBrowserLabel;

    public static String noBrowserPathSpecifiedError;

    public static String requiredAvVersionMsg;

    public static String selectAvPath;

    public static String invalidAvPath;

    public static String resetAPCDevicesTitle;

    public static String resetAPCDevicesDescription;

    public static String confirmationDialogTitle;

    public static String confirmResetAPCDevicesMessage;

    /**
     * The column labels here and the usernameTitle, passwordTitle and portTitle family further
     * down all read separate keys. Tables and edit dialogs can therefore word the same column
     * differently.
     */
    public static String usernameColumnLabel;

    public static String passwordColumnLabel;

    public static String portColumnLabel;

    public static String ftpPortColumnLabel;

    public static String scpPortColumnLabel;

    public static String hostRangeColumnTitle;

    public static String protocolColumnTitle;

    /**
     * add, edit, remove and close are separate keys from addButtonLabel, removeButtonLabel,
     * addLabel, removeLabel and addButtonText. Each must exist on its own in the properties file.
     */
    public static String add;

    public static String edit;

    public static String remove;

    public static String close;

    public static String validity;

    /**
     * The three protocol choices are separate keys, so each translation can be changed without
     * affecting the others.
     */
    public static String ftpOnly;

    public static String scpOnly;

    public static String scpThenFtp;

    public static String verifyPasswordLabel;

    public static String blankTextError;

    public static String passwordsDontMatchError;

    /**
     * Primary and backup tab labels come from separate keys. A locale file that defines only one
     * of them leaves the other field without its text.
     */
    public static String emailPrimaryTabLabel;

    public static String emailBackupTabLabel;

    public static String emailFromAddressLabel;

    public static String invalidEmailDialogTitle;

    public static String testEmailSettingsButtonLabel;

    public static String invalidEmailDialogMessage;

    public static String editSettingsTitle;

    public static String editSettingsDesc;

    public static String editSettingsNote;

    public static String usernameTitle;

    public static String passwordTitle;

    public static String verifyPassTitle;

    public static String portTitle;

    public static String ftpPortTitle;

    public static String scpPortTitle;

    public static String timeoutColumnTitle;

    public static String retriesColumnTitle;

    public static String hostRangeTitle;

    public static String protocolTitle;

    public static String timeoutTitle;

    public static String retriesTitle;

    /**
     * fingerprints and fingerprintHeaderLabel are separate keys and are bound independently.
     */
    public static String fingerprints;

    public static String ftpClientSettingsTitle;

    public static String ftpClientSettingsDesc;

    public static String ftpClientSettingsNote;

    public static String unableToSaveFtpEntryError;

    public static String settingsAlreadyExistError;

    public static String requiredFieldsError;

    public static String passwordsMustMatchError;

    public static String badIpRangeError;

    public static String confirmDeleteFtpSettings;

    /**
     * The key in the properties file must carry each field name's exact spelling, letter case
     * included, since NLS compares names as written. This holds for every field in the class.
     */
    public static String emailSMTPServerLabel;

    public static String emailUseSSLLabel;

    public static String emailRrequiresLoginLabel;

    public static String emailPortError;

    public static String emailAddressError;

    public static String emailEmailSettingsErrorDialogTitle;

    public static String emailPrimaryFormNotCompleteDialogMessage;

    public static String emailBackupFormNotCompleteDialogMessage;

    public static String emailNoFromAddressDialogMessage;

    public static String clearEmailSettingsButtonLabel;

    public static String emailClearSettingsMessage;

    public static String emailSendAddressDialogTitle;

    public static String emailSendAddressDialogMessage;

    /**
     * Titles and bodies of result dialogs are split into separate keys, such as emailResultsTitle
     * and emailTestFailed. A missing body key does not affect the title.
     */
    public static String emailResultsTitle;

    public static String emailTestFailed;

    public static String emailTestSuccess;

    public static String emailServerError;

    public static String emailAuthenticationError;

    public static String emailConnectionError;

    public static String emailAuthenticaionRequiredError;

    public static String emailSuccessMessage;

    public static String emailOtherError;

    public static String emailPrimary;

    public static String emailBackup;

    public static String emptyFieldError;

    /**
     * Tab labels for the server pages are read once at class initialization, like every other
     * field here. The text seen by every page that reads these fields is therefore whatever the
     * bundle held at that time.
     */
    public static String webServerTabLabel;

    public static String sshServerTabLabel;

    public static String snmpServerTabLabel;

    public static String securityPolicyTabLabel;

    public static String webServerWarning;

    public static String webServerHTTPPortLabel;

    public static String webServerHTTPSPortLabel;

    public static String webServerHSTSLabel;

    public static String webServerEnableLabel;

    public static String webServerEqualPortError;

    public static String webServerRestartDialogMessage;

    public static String webServerInvalidPortError;

    public static String sshServerWarning;

    public static String sshCurrentlyLabel;

    public static String sshStartUpLabel;

    public static String snmpEnableLabel;

    public static String snmpReadCommunityLabel;

    public static String snmpReadWriteCommunityLabel;

    public static String snmpBlankFieldError;

    public static String snmpSystemContactLabel;

    public static String snmpSystemLocationLabel;

    public static String snmpInvalidPortError;

    public static String snmpInvalidPortErrorShort;

    public static String invalidIPError;

    /**
     * Each security policy has a name key here and a matching message key further down, such as
     * securityPolicyFips and securityPolicyMessageFIPS. The two are linked only by convention, and
     * their case differs, so both spellings must appear as given.
     */
    public static String securityPolicyDCE;

    public static String securityPolicyDefault;

    public static String securityPolicyFips;

    public static String securityPolicyFuture;

    public static String securityPolicyLegacy;

    public static String securityPolicyLabel;

    public static String securityPolicyMessage;

    public static String securityPolicyMessageFuture;

    public static String securityPolicyMessageDefault;

    public static String securityPolicyMessageLegacy;

    public static String securityPolicyMessageDCE;

    public static String securityPolicyMessageFIPS;

    public static String fipsModeLabel;

    public static String fipsRebootInstruction;

    /**
     * The syslog labels, including the port and address errors, are text only. No port range or
     * address rule is held here.
     */
    public static String syslogConfigMessage;

    public static String syslogGroupLabel;

    public static String syslogEnabledLabel;

    public static String syslogHostLabel;

    public static String syslogPortLabel;

    public static String syslogMessageFormatLabel;

    public static String syslogFacilityLabel;

    public static String syslogPostfixLabel;

    public static String syslogProtocolLabel;

    public static String syslogSSLLabel;

    public static String syslogTimeoutLabel;

    public static String syslogRetriesLabel;

    public static String syslogAddressInvalid;

    public static String syslogPortInvalid;

    public static String syslogTestMessage;

    public static String syslogTestButton;

    /**
     * The session settings text comes from three keys. The timeout label carries no value or unit
     * beyond what the translation holds.
     */
    public static String sessionSettingsMessage;

    public static String sessionSettingsEnableLabel;

    public static String sessionSettingsTimeoutLabel;

    /**
     * The regional and date-and-time labels follow the same exact-name binding. The
     * regionalUser24HourTimeLabel key must match that spelling in full.
     */
    public static String regionalSettingsTabLabel;

    public static String dateAndTimeLabel;

    public static String regionalLocaleLabel;

    public static String regionalTimeZoneLabel;

    public static String regionalUser24HourTimeLabel;

    public static String dateAndTimeNTPServerLabel;

    public static String dateAndTimeEnableNTPServerLabel;

    public static String dateAndTimeUseRemoteNTPServerLabel;

    public static String dateAndTimeManuallySetTimeLabel;

    public static String dateAndTimeDateLabel;

    public static String dateAndTimeTimeLabel;

    public static String dateAndTimeUseClientTimeButtonLabel;

    /**
     * The timeSettings keys include the spelling Emtpy. The properties file must use the field
     * names exactly as they stand, or those two fields lose their text.
     */
    public static String timeSettingsRestartMessage;

    public static String timeSettingsRebootMessage;

    public static String timeSettingsEmtpyNTPServersTitle;

    public static String timeSettingsEmtpyNTPServersMessage;

    public static String timeSettingsNTPResultsDialogTitle;

    public static String timeSettingsNTPResultsDialogMessage;

    public static String timeSettingsNTPResultsDialogConfirmationMessage;

    public static String timeSettingsNTPResultsDialogAllBadMessage;

    /**
     * The DDF labels and the later installedDDF, invalidDDF and modbusDDF entries are separate
     * keys that share only the abbreviation in their names.
     */
    public static String scanInterval;

    public static String ddfName;

    public static String ddfVersion;

    public static String addDDFFile;

    public static String addDDFFileDialogTitle;

    public static String getDDFsFromWeb;

    public static String getDDFsFromFile;

    public static String newDDF;

    public static String updatedDDF;

    public static String installCertificateMessage;

    public static String installCertificateTitle;

    public static String installedDDF;

    public static String ddfStatus;

    public static String sensorType;

    public static String sensorUnits;

    public static String oid;

    public static String oidDescription;

    public static String installedDDFsTitle;

    public static String installedDDFsMessage;

    public static String selectDDFsTitle;

    public static String selectDDFsMessage;

    public static String selectFileTitle;

    public static String selectFileMessage;

    public static String configureOIDMessage;

    public static String configureOIDTitle;

    public static String selectOIDFileTitle;

    public static String selectOIDFileMessage;

    public static String confirmSupplementalOIDDelete;

    public static String deleteButton;

    public static String deleteConfirmationMessage;

    public static String deleteConfirmationTitle;

    /**
     * The scanner labels, such as scannerIpAddress and scannerHostname, hold text only. The
     * timeout and retry labels carry no limits or defaults.
     */
    public static String deviceType;

    public static String scannerIpAddress;

    public static String scannerHostname;

    public static String timeoutLabel;

    public static String scannerRetriesLabel;

    public static String lastScanTime;

    public static String lastScanNever;

    public static String editScanner;

    public static String configureScannerMessage;

    /**
     * snmpV1 and snmpV3 are distinct keys. A third protocol label would need its own field and
     * key.
     */
    public static String snmpProtocol;

    public static String snmpV1;

    public static String snmpV3;

    public static String snmpv3blankPasswordError;

    public static String scanOffset;

    public static String scanOffsetFromStart;

    public static String scanOffsetFromEnd;

    public static String scannerScanInterval;

    public static String scannerScanIntervalSeconds;

    public static String scannerDefaultInterval;

    public static String scannerTimeoutSeconds;

    public static String retries;

    public static String scannerPriorityScanning;

    public static String scannerSNMPGroup;

    public static String scannerReadCommunity;

    public static String scannerWriteCommunity;

    public static String scannerVerify;

    public static String scannerV3User;

    public static String scannerV3AuthProto;

    public static String scannerAuthPassword;

    public static String scannerEncrAlgo;

    public static String scannerEncrPassword;

    /**
     * Error messages for scanner settings are plain text. Whether a conflict or save error is
     * raised is decided elsewhere; this class only supplies the words.
     */
    public static String priorityScanningError;

    public static String scannerAddressConflict;

    public static String scannerSettingsSaveError;

    public static String loadingSNMPSettings;

    public static String loadingNetbotzSecuritySettings;

    public static String loadingSettingsError;

    public static String selectAll;

    /**
     * The repo prefix groups names for readers only. The repository table, the wizard and the
     * purge screens below each read their own keys.
     */
    public static String repoRepositoriesLabel;

    public static String repoNameColumnLabel;

    public static String repoConditionColumnLabel;

    public static String repoTypeColumnLabel;

    public static String repoMaxCapColumnLabel;

    public static String repoStatusColumLabel;

    /**
     * repoConditionNull is an ordinary text key. The word in its name has no effect on the field's
     * value.
     */
    public static String repoConditionReadwrite;

    public static String repoConditionReadonly;

    public static String repoConditionFull;

    public static String repoConditionPurging;

    public static String repoConditionError;

    public static String repoConditionNull;

    public static String repoStatusOnline;

    public static String repoStatusOffline;

    public static String repoStatusInitializing;

    public static String repoStatusDisabled;

    public static String repoTypeLocal;

    public static String repoTypeWindows;

    public static String repoTypeNFS;

    public static String repoAddButtonLabel;

    public static String repoAddWizardLabel;

    public static String repoEditButtonLabel;

    public static String repoEditWizardLabel;

    public static String repoRemoveButtonLabel;

    public static String repoUseRemoteLabel;

    /**
     * Each usage category has its own label key. A new category needs a new field here as well as
     * a key in every locale file that translates it.
     */
    public static String repoDataUtilizationAlert;

    public static String repoDataUtilizationAlertHistory;

    public static String repoDataUtilizationSensor;

    public static String repoDataUtilizationEventLogEntries;

    public static String repoDataUtilizationSurv;

    public static String repoDataUtilizationDatabase;

    public static String repoDataUtilizationLogs;

    public static String repoDataUtilizationOther;

    public static String repoDataUtilizationFree;

    /**
     * The device-limit title, text and error come from separate keys, so the dialog title and the
     * group title can differ.
     */
    public static String deviceLimitMessage;

    public static String deviceLimitText;

    public static String deviceLimitErrorMessage;

    public static String deviceLimitErrorTitle;

    public static String deviceLimitGroupTitle;

    public static String deviceHighlightLabel;

    public static String repoUsageGroupTitle;

    public static String repoDetailsGroupTitle;

    public static String repoUsageTypeHeader;

    public static String repoUsageSizeHeader;

    public static String repoUsagePercentHeader;

    public static String repoStatusMessageLabel;

    public static String repoChooseRepoTypeTitle;

    public static String repoChooseTypePageDescription;

    public static String repoRepositoryTypeLabel;

    public static String repoWindowsRepoLabel;

    public static String repoNFSRepoLabel;

    public static String repoWindowsRepoTitle;

    public static String repoNFSRepoTitle;

    public static String repoSettingsDescription;

    public static String snmpSettingsMenuItem;

    public static String playAudioButtonText;

    public static String playAudioMessage;

    public static String playAudioFile;

    public static String customAudioFile;

    public static String repoNameLabel;

    public static String repoServerLabel;

    public static String repoDomanLabel;

    public static String repoShareLabel;

    public static String repoSubdirectoryLabel;

    public static String repoNFSProtocolLabel;

    public static String repoNFSVersionLabel;

    public static String repoSMBSecurityLabel;

    public static String repoEnabledLabel;

    public static String repoReadOnlyLabel;

    public static String repoMaxCapLabel;

    public static String repoFreeSpaceLabel;

    /**
     * Seven size-unit labels, from repoBytes to repoEB, each bound to its own key. A locale can
     * use its own abbreviation for each unit because each one is looked up separately.
     */
    public static String repoBytes;

    public static String repoKB;

    public static String repoMB;

    public static String repoGB;

    public static String repoTB;

    public static String repoPB;

    public static String repoEB;

    public static String repoTestButtonLabel;

    public static String repoTestButtonMessage;

    public static String repoFileSystemLabel;

    public static String repoMaxCapErrorMessage;

    public static String repoMaxCapTooSmallMessage;

    /**
     * The key for this field must be spelled repoMacCapNotNumberMessage, as the field is, not like
     * the similar repoMaxCap names around it.
     */
    public static String repoMacCapNotNumberMessage;

    public static String repoDuplicateNameError;

    public static String repoTestResultsDialogTitle;

    public static String repoReadOnlyResult;

    public static String repoTooSmallResult;

    public static String repoRemoveRepositoryMessage;

    /**
     * The purge, migration and warning labels are text only. The relation between the begin and
     * end values checked by repoEndPurgeGreaterThanBeginError is not enforced here.
     */
    public static String repoPurgeSettingsLabel;

    public static String repoMigrateToRemoteLabel;

    public static String repoTotalStorageLabel;

    public static String repoAutomaticPurgeLabel;

    public static String repoBeginPurgeLabel;

    public static String repoEndPurgeLabel;

    public static String repoPurgePostLabel;

    public static String repoWarningPurgeLabel;

    public static String repoWarningEmailLabel;

    public static String repoApplyAutoSettingsLabel;

    public static String repoApplyAutoSettingsMessage;

    public static String repoEndPurgeGreaterThanBeginError;

    public static String repoWarnPurgeValueError;

    public static String repoDateTooLateError;

    public static String repoManualTypesMessage;

    public static String repoManualPurgeLabel;

    public static String repoManualEndDateLabel;

    public static String repoManualAllClipsLabel;

    public static String repoManualUntaggedClipsLabel;

    public static String repoManualRunPurgeLabel;

    public static String repoManualPurgeConfirmationMessage;

    public static String repoManualPurgeNoneSelectedTitle;

    public static String repoManualPurgeNoneSelectedMessage;

    public static String repoPurgeStatusLabel;

    public static String repoMigrateStatusLabel;

    /**
     * statusRunning and statusIdle are general status words, separate from the backupState keys
     * further down, which have their own translations.
     */
    public static String statusRunning;

    public static String statusIdle;

    public static String repoEnableRemoteMessage;

    public static String repoDisableRemoteMessage;

    public static String repoMigrateMessage;

    public static String testAudioButton;

    /**
     * Sound names are whole keys, so beep1 and beep10 are unrelated lookups even though one name
     * starts with the other. Adding beep15 would need both a field and a key.
     */
    public static String arp;

    public static String bark;

    public static String beep1;

    public static String beep2;

    public static String beep3;

    public static String beep4;

    public static String beep5;

    public static String beep6;

    public static String beep7;

    public static String beep8;

    public static String beep9;

    public static String beep10;

    public static String beep11;

    public static String beep12;

    public static String beep13;

    public static String beep14;

    public static String boing;

    public static String chime1;

    public static String chime2;

    public static String cymbal;

    public static String drum;

    public static String error;

    public static String expiresOn;

    public static String laugh;

    public static String oomph;

    public static String ring;

    public static String robotic;

    public static String sonar;

    public static String synth;

    public static String tenorsax;

    public static String towerclock;

    public static String voice1;

    public static String voice2;

    public static String whoosh;

    public static String tripleAlarm;

    /**
     * The backup labels include backupProgressGoupLabel and the pair backupEnabledYes and
     * backupEnableNo, whose names differ in form. Each key must match its own field name exactly.
     */
    public static String backupDetailsGroupLabel;

    public static String backupProgressGoupLabel;

    public static String backupDestinationServerLabel;

    public static String backupTypeLabel;

    public static String backupServerTypeLabel;

    public static String backupScheduleEnabledLabel;

    public static String backupScheduledDaysLabel;

    public static String backupScheduledTimeLabel;

    public static String backupStartTimeLabel;

    public static String backupEndTimeLabel;

    public static String backupCurrentStatusLabel;

    public static String backupLastResultLabel;

    public static String backupNoBackupMessage;

    public static String backupCompressedLabel;

    public static String backupTypeConfig;

    public static String backupTypeSynch;

    public static String backupTypeFull;

    public static String backupTypeMountTest;

    /**
     * One key per backup result. The key spelled backupResultSucess must appear with that spelling
     * for the field to be filled.
     */
    public static String backupResultSucess;

    public static String backupResultFailure;

    public static String backupResultCanceled;

    public static String backupResultUnknown;

    public static String backupStateIdle;

    public static String backupStateWaiting;

    public static String backupStateRunning;

    public static String backupStateDone;

    public static String backupStateQueued;

    public static String backupEnabledYes;

    public static String backupEnableNo;

    public static String backupConfigPercentLabel;

    public static String backupRepoPercentLabel;

    public static String backupDescription;

    public static String backupInProgressDescription;

    /**
     * The percentage labels are text. Any number shown with them is supplied by the caller, since
     * NLS stores the translation unchanged.
     */
    public static String backupPercentIdle;

    public static String backupPercentComplete;

    public static String backupPercentInProgress;

    public static String backupPercentIsStarting;

    public static String backupNotSelected;

    public static String backupCompressedYes;

    public static String backupCompressedNo;

    public static String backupAddButtonLabel;

    public static String backupAddWizardLabel;

    public static String backupEditButtonLabel;

    public static String backupEditWizardLabel;

    public static String backupRemoveButtonLabel;

    public static String backupPasswordButtonLabel;

    public static String backupStartButtonLabel;

    public static String backupStopButtonLabel;

    public static String backupRestoreButtonLabel;

    public static String backupRestoreWizardLabel;

    /**
     * The dialog text for changing the backup password is split into title, message and two field
     * labels, each read from its own key.
     */
    public static String changeBackupPasswordDialogTitle;

    public static String changeBackupPasswordDialogMessage;

    public static String changeBackupPasswordTextLabel;

    public static String changeBackupPasswordConfirmTextLabel;

    public static String passwordCannotBeBlank;

    public static String backupRemoveMessage;

    public static String backupPasswordNotSetTitle;

    public static String backupPasswordNotSetMessage;

    public static String updateBackupPasswordRequiredTitle;

    public static String updateBackupPasswordRequiredMessage;

    /**
     * The backup wizard pages use separate keys for Windows and NFS titles, while the description
     * key is shared between them.
     */
    public static String backupChooseTypeTitle;

    public static String backupChooseTypeDescription;

    public static String backupWindowsBackupSettingsTitle;

    public static String backupNFSBackupSettingsTitle;

    public static String backupBackupSettingsDescription;

    public static String backupTestButtonLabel;

    public static String backupTestResultsDialogTitle;

    public static String backupTestSuccessMessage;

    public static String backupTestFailureMessage;

    public static String backupTestFailureMessageShort;

    public static String backupTestButtonMessage;

    public static String backupScheduleTitle;

    public static String backupScheduleDescription;

    /**
     * The restore wizard keys are separate from the backup wizard keys, even where the wording may
     * match.
     */
    public static String restoreChooseLocationTypePageTitle;

    public static String restoreChooseLocationTypePageDescription;

    public static String restoreChooseLocationGroupTitle;

    public static String restoreChooseLocationTypeExisting;

    public static String restoreChooseLocationTypeNew;

    public static String restoreExistingBackupLocationTitle;

    public static String restoreExistingBackupLocationDescription;

    public static String restoreNewWindowsBackupLocationTitle;

    public static String restoreNewNFSBackupLocationTitle;

    public static String restoreNewBackupLocationDescription;

    public static String restoreFromErrorDialogTitle;

    public static String restoreFromErrorDialogMessage;

    public static String restoreFromBackupTitle;

    public static String restoreFromBackupDescription;

    public static String restoreTypeColumnLabel;

    public static String restoreTimeColumnLabel;

    public static String restoreDateColumnLabel;

    public static String restoreSourceColumnLabel;

    public static String restoreVersionColumnLabel;

    public static String restorePasswordCheckboxLabel;

    public static String restoreFromDifferentMacMessage;

    public static String restoreConfirmationMessage;

    public static String scannersShown;

    /**
     * Several disk-array fields are declared without blank lines between them. Layout makes no
     * difference, since NLS binds each field by its own name.
     */
    public static String diskArrayPropertyPage;
    public static String diskArrayControllerStatus;
    public static String diskArrayStatus;
    public static String diskArrayType;
    public static String diskArrayNumber;
    public static String diskArrayNormal;
    public static String diskArrayProblem;
    public static String diskArrayDegraded;
    public static String diskArrayVerifying;
    public static String diskArrayIncomplete;
    public static String diskArrayRebuilding;
    public static String diskArrayRebuildingDrive;
    public static String diskArrayStatUnknown;
    public static String diskArrayDriveFailed;
    public static String diskArrayDriveMissing;
    public static String diskArrayDriveUnassigned;
    public static String diskArrayInitializing;
    public static String diskArrayOverallStatus;
    public static String diskArrayIndividualStatus;

    /**
     * The upgrade labels and messages are separate keys. The error title and message can fail to
     * bind independently of each other.
     */
    public static String loadUpgrade;

    public static String installUpgrade;

    public static String installUpgradeConfirmMsg;

    public static String installUpgradeErrorTitle;

    public static String installUpgradeErrorMsg;

    public static String productNameColumn;

    public static String installedVersionColumn;

    public static String upgradeVersionColumn;

    public static String upgradeDescTitle;

    public static String upgradeDescDefaultMsg;

    public static String installingProductUpgrade;

    public static String uploadingProductUpgrade;

    public static String productUpgradeUploadFailure;

    public static String importingBundle;

    /**
     * Each of the three groups has its own title and description key.
     */
    public static String dataCollectGroupTitle;
    public static String dataCollectDescription;

    public static String monitoringGroupTitle;
    public static String monitoringDescription;

    public static String restCameraGroupTitle;
    public static String restCameraDescription;

    /**
     * The polling rate labels and the zero-rate error are plain text. No minimum or maximum rate
     * is stored here.
     */
    public static String pollingPollRateLabel;
    public static String pollingHourLabel;
    public static String pollingMinuteLabel;
    public static String pollingPoleRateZeroError;

    public static String pollingStatusLabel;
    public static String startButtonLabel;
    public static String stopButtonLabel;

    public static String invalidOIDMessage;

    public static String descriptionLengthMessage;

    public static String rebootClientTitle;

    public static String rebootClientMessage;

    public static String infrastruxureCentral;

    public static String productUpdateTitle;

    public static String productUpdateDesc;

    public static String productUpdateDependencyError;

    public static String invalidDDFFormat;

    public static String invalidDDF;

    public static String configureBotzPostQuestionTitle;

    public static String configureBotzPostQuestionMessage;

    /**
     * The labels for the add dialog, such as hostLabel, portLabel and usernameLabel, are separate
     * from usernameColumnLabel, portColumnLabel and usernameTitle elsewhere.
     */
    public static String addDialogText;

    public static String addDialogTitle;

    public static String addLabel;

    public static String checkBoxLabel;

    public static String doNotUseLabel;

    public static String hostError;

    public static String hostInvalid;

    public static String hostLabel;

    public static String passwordLabel;

    public static String passwordRequired;

    public static String portLabel;

    public static String portRequired;

    public static String invalidPort;

    public static String removeLabel;

    public static String testLabel;

    public static String testSuccessMessage;

    public static String testSuccessTitle;

    public static String usernameLabel;

    public static String usernameRequired;

    /**
     * The SMTP, hostname and domain error messages each have their own key, so the blank and
     * invalid cases can show different text.
     */
    public static String blankSMTPServerErrorMessage;

    public static String invalidSMTPServerErrorMessage;

    public static String invalidHostnameErrorMessage;

    public static String invalidDomainErrorMessage;
    
    public static String issuedBy;

    public static String issuedOn;

    public static String issuedTo;

    /**
     * Even single symbols such as plusSymbol and zero are read from the bundle, so a locale can
     * supply its own sign or digit. The field holds text, not a number.
     */
    public static String plusSymbol;

    public static String GMTOffset;

    public static String partialOffset;

    public static String zero;

    public static String timeZoneName;

    /**
     * One proxy error title is paired with several failure messages, each a separate key for one
     * setting.
     */
    public static String proxyErrorTitle;

    public static String proxySettingsFailed;

    public static String proxyHostSettingsFailed;

    public static String proxyHostNotAllowed;

    public static String proxyPortSettingsFailed;

    public static String proxyPassSettingsFailed;

    public static String proxyTestFailed;

    public static String macAddressLabel;

    public static String manageCert;

    public static String noSpaceInShareError;

    public static String noSpaceInDirectoryError;

    public static String proxyTestMessage;

    /**
     * The license labels and column headers follow the same exact-name binding as every other
     * field here.
     */
    public static String licenseMessage;

    public static String licenseLinkMessage;

    public static String licenseInfo;

    public static String copyToClipboard;

    public static String licenseServerIdHeader;

    public static String licenseTypeHeader;

    public static String licenseCountColumnHeader;

    public static String licenseUsedCountColumnHeader;

    public static String licenseExpiredColumnHeader;

    public static String updateLicense;

    public static String addLicenseDialogTitle;

    public static String deleteLicense;

    /**
     * The indicator for a license that does not expire is text from the bundle, not a flag. Code
     * comparing against it would depend on the current translation.
     */
    public static String doesNotExpireIndicator;

    public static String addLicenseDescription;

    public static String confirmLicenseAddTitle;

    public static String confirmLicenseAddMessage;

    public static String confirmLicenseDeleteTitle;

    public static String confirmLicenseDeleteMessage;

    public static String installedOnColumnHeader;

    public static String invalidLicenseKey;

    public static String badLicenseKeyTitle;

    public static String expiresOnColumnHeader;

    /**
     * yes and no are ordinary keys, separate from backupEnabledYes, backupEnableNo,
     * backupCompressedYes and backupCompressedNo.
     */
    public static String no;

    public static String yes;

    public static String licenseKeyDetails;
    public static String licenseKeyLabel;
    public static String updateLicenseKeyTitle;
    public static String updateLicenseKeySuccess;

    /**
     * One message per license error case. Each is bound independently, so a missing translation
     * for one case leaves the others intact.
     */
    public static String licenseErrorServerMax;
    public static String licenseErrorMacMsg;
    public static String licenseErrorCrc;
    public static String licenseErrorRemoveBotPak;
    public static String licenseErrorNotNBC;
    public static String licenseErrorNoLongerNBC;
    public static String licenseErrorInternal;
    public static String licenseErrorExpired;
    public static String licenseErrorDup;
    public static String licenseErrorDependency;
    public static String licenseErrorHostId;
    public static String licenseErrorAcquireHostId;
    public static String licenseErrorFeatureNotFound;
    public static String licenseErrorFeatureAndVersionNotFound;
    public static String licenseErrorCountAcquireFail;
    public static String licenseErrorResponseHostId;
    public static String licenseErrorResponseExpired;
    
    public static String licenseInvalidSignature;
    public static String licenseResponseStale;
    public static String errorTitle;

    public static String badRestore;

    /**
     * The language settings text is read once, when the class initializes, like every other field
     * here. A new language choice does not change these values within the running JVM.
     */
    public static String languageOSSpecified;

    public static String localeChangedMsg;

    public static String languageSettingsGroupTitle;

    public static String languageSelectionLabel;

    public static String languageSelectionRebootMessage;

    public static String languageSelectionLanguagePackMessage;

    /**
     * The Modbus labels start here and run through the register-map keys below. slaveAddress,
     * hostname, label and location are general names but still single keys.
     */
    public static String modbusTitle;

    public static String bmsEnabled;

    public static String addDevicesMessage;

    public static String modbusMessage;

    public static String slaveAddress;

    public static String hostname;

    public static String label;

    public static String location;

    public static String addDevices;

    public static String modifyAddressTitle;

    public static String modifyAddress;

    public static String modifyRegister;

    public static String removeRegister;

    public static String buyModbus;

    public static String addButtonText;

    public static String selectSlaveIdLabel;

    public static String modifyAddressMessage;

    public static String tooManyModbusDevices;

    public static String unMapSlave;

    /**
     * Title and messages for the register edit dialog use separate keys for the size message and
     * the sensor message.
     */
    public static String editSlaveSensorTitle;
    public static String editRegisterSizeMsg;
    public static String editSlaveSensorMsg;

    public static String noRegisterMap;

    public static String invalidSensorRegisterId;

    public static String invalidRegisterSizeError;

    public static String registerId;
    public static String registerCount;
    public static String sensorLabel;

    public static String requiresUniqueRegisterId;

    public static String model;

    public static String sensorDescriptionLabel;

    public static String unitsColLabel;

    public static String errorOverlappingRegisterTitle;
    public static String errorOverlappingRegisterMsg;

    public static String btnAutoGenSensorMapLabel;

    public static String invalidAutoGenStartRegister;
    public static String startingRegisterTooHigh;

    public static String editAutoGenStartRegisterTitle;
    public static String editAutoGenStartRegisterMsg;

    public static String btnAutoGenDeviceSlaveMapLabel;

    public static String btnRemoveSlaveIdLabel;

    /**
     * Four confirmation messages, one per action, each bound separately.
     */
    public static String removeRegisterConfirmationMsg;
    public static String removeSlaveIdConfirmationMsg;
    public static String autoAssignSlaveIdConfirmationMsg;
    public static String importRegisterMapConfirmationMsg;

    public static String maxNumSlaveIdsTitle;
    public static String maxNumSlaveIdsMsg;

    /**
     * sensorDescString and sensorDescNumber are two keys that differ only in their suffix. Each
     * needs its own entry.
     */
    public static String sensorDescString;
    public static String sensorDescNumber;

    public static String btnImportMap;
    public static String btnExportMap;
    public static String btnCopyMapToSensors;

    /**
     * The file dialog titles and messages are split so that, for example, a corrupt file and an
     * invalid filename can each have their own title.
     */
    public static String warningTitle;
    public static String errorInvalidFilenameTitle;
    public static String exportOverwriteWarningMsg;
    public static String errorInvalidFilenameMsg;
    public static String errorCorruptFileTitle;
    public static String errorCorruptFileMsg;

    public static String errorFileInUse;

    public static String selectDestinationDevices;

    public static String selectDestinationDevicesTitle;

    public static String selectDestinationDevicesMsg;

    public static String sensorMapCopyCompleteTitle;
    public static String sensorMapCopyCompleteMsg;

    /**
     * Tooltip texts are separate from the button labels such as btnImportMap, so a tooltip and its
     * button caption can differ.
     */
    public static String tooltipBtnModifyRegisters;
    public static String tooltipBtnRemoveRegisters;
    public static String tooltipBtnGenerateRegMap;
    public static String tooltipBtnImportRegMap;
    public static String tooltipBtnExportRegMap;
    public static String tooltipBtnCopyRegMap;

    public static String loadingModbusSettings;

    public static String configureModbusScannerMessage;

    public static String modbusSettingsTitle;

    public static String modbusDDF;

    public static String netbotzSettingsMenuItem;

    /**
     * The overlap dialog and control titles are distinct keys.
     */
    public static String overlapDlgTitle;

    public static String overlapDlgMessage;

    public static String overlapControlTitle;

    /**
     * enabled and disabled are general words, separate from repoEnabledLabel and snmpEnableLabel.
     */
    public static String enabled;

    public static String disabled;

    public static String ddfErrorTitle;

    public static String ddfErrorMessage;

    public static String columnParentDevice;

    public static String vmHelpMessageTitle;

    public static String vmHelpMessageMessage;

    /**
     * The SSL and proxy group labels are read here once. The warning and enable label for the
     * socks proxy are separate keys.
     */
    public static String sslProtocol;

    public static String httpGroup;

    public static String sslGroup;

    public static String privateProxyProtocol;

    public static String socksProxyWarning;

    public static String socksEnableLabel;

    /**
     * One key per certificate installation error. errorInstallCertTitle serves as the dialog title
     * independently of the messages.
     */
    public static String errorPolicyGeneral;

    public static String errorPolicyKeyLength;

    public static String errorCertKeyLength;

    public static String errorNoPrivateKey;

    public static String errorPrivateKeyMismatch;

    public static String errorGeneralCertError;

    public static String errorInstallCertTitle;

    public static String errorNoSslProtocolSelected; 

    public static String compressBackup;

    public static String editNetbotzSecuritySettingsButton;

    public static String editNetbotzSecuritySettingsDialogTitle;

    public static String editNetbotzSecuritySettingsDialogMessage;

    /**
     * The three SSL verification choices are separate keys. Adding a level would need a new field
     * and key.
     */
    public static String useSSL;

    public static String sslVerifyOptions;

    public static String sslNoVerification;

    public static String sslVerifyCertificate;

    public static String sslVerifyCertificateAndHostname;

    public static String badPortRangeMessage;    

    public static String badPortMessage;
    
    /**
     * Each map setting option has a label key and a description key.
     */
    public static String mapSettingsPageLabel;
    
    public static String mapSettingsPageDescription;
    
    public static String mapSettingsDefaultLabel;
    
    public static String mapSettingsDefaultDescription;
    
    public static String mapSettingsCustomLabel;
    
    public static String mapSettingsCustomDescription;
    
    public static String mapSettingsDisabledLabel;
    
    public static String mapSettingsDisabledDescription;
    
    /**
     * Field order does not matter to NLS, which scans every declared field. A new field may be
     * added anywhere in the class, but it must stay public, static and non-final to be filled.
     */
    public static String licenseInvalidTitle;
    
    public static String licenseInvalidMessage;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /***
     * Method to retrieve a string from the resource bundle based on key
     *
     * @param key
     *            The key containing the desired string
     * @return The string found in the bundle, or null if the string is not
     *         defined.
     */
    public static String getString(final String key) {
        // Looks the key up at call time in the bundle loaded at class initialization.
        // ResourceBundle searches from the most specific locale file toward the base file, so a
        // key missing from a translation is taken from messages.properties. A key chosen at run
        // time, such as one assembled from a string, can be read here even though no field names
        // it.
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Only MissingResourceException is turned into null, so getString("noSuchKey") returns
            // null and callers must check for it. A null key makes ResourceBundle.getString throw
            // NullPointerException, which is not caught here and reaches the caller.
            return null;
        }
    }
}
