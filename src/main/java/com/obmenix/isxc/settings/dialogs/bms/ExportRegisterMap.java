/*
 * Exports a list of Modbus slave sensor mappings to a CSV file chosen in a save dialog. export
 * gets a path from getFileName, replaces any existing file, and writes a version header line and
 * then one line per mapping. Each line holds the label, the sensor ID without its enclosure
 * prefix, the register ID and the register count. The parent shell is disabled under a wait cursor
 * while writing, and I/O errors are shown in an error dialog.
 */
package com.obmenix.isxc.settings.dialogs.bms;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.bms.helpers.ImportExportConstants;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceSensorMapping;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ExportRegisterMap {

	/**
	 * Created once in the constructor with the CSV filter, and reused for every prompt in
	 * getFileName.
	 */
	private final FileDialog fd;
	private static final String NEWLINE = System.getProperty("line.separator");
	private static final String[] FILTER_EXTENSIONS = {ImportExportConstants.WILD_CARD + ImportExportConstants.CSV_EXT};

	private final List<ModbusSlaveDeviceSensorMapping> theSensorMapList;
	private final String theEnclosureId;
	private String theFileName = null;
	private final Shell theParentShell;

	Cursor theWaitCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT);
	Cursor theDefaultCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);


	public ExportRegisterMap(Shell shell, List<ModbusSlaveDeviceSensorMapping> sensorMapList, String enclosureId) {
		theSensorMapList = sensorMapList;
		theEnclosureId = enclosureId;
		theParentShell = shell;
		fd = new FileDialog(theParentShell, SWT.SAVE);
		fd.setFilterExtensions(FILTER_EXTENSIONS);
	}


	public void export() {
		//get file name; nothing is written when the user cancels or an existing file cannot be replaced
		boolean deleteErrorFlag = false;
		theFileName = getFileName();
		if(theFileName != null) {
			try {
				theParentShell.setCursor(theWaitCursor);
				theParentShell.setEnabled(false);

				File exportFile = new File(theFileName);
				if(exportFile.exists()) {
					// An existing file is deleted first so createNewFile below can succeed; if
					// deletion fails, an error names the file and nothing is written.
					if(!exportFile.delete()) {
						MessageDialog.openError(fd.getParent(),  Messages.errorTitle, MessageFormat.format(Messages.errorFileInUse, theFileName));
						deleteErrorFlag = true;
					}	
				}
				if(!deleteErrorFlag) {
					// If createNewFile reports that the file already exists, nothing is written
					// and no message is shown.
					if(exportFile.createNewFile()) {
						StringBuffer exportBuffer = new StringBuffer();
						// With a null list the buffer stays empty, so an empty file is written.
						if(theSensorMapList != null) {
							printExporterVersionInfo(exportBuffer);
							exportBuffer.append(NEWLINE);
							for(ModbusSlaveDeviceSensorMapping sensorMap : theSensorMapList) {
								printSensorData(sensorMap, exportBuffer);
								//next sensor on next line
								exportBuffer.append(NEWLINE);
							}

						}
						// OutputStreamWriter without a charset encodes the text with the platform
						// default charset.
						try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(theFileName)))) {
							writer.write(exportBuffer.toString());
						}
					}
				}
			} catch(IOException e) {
				MessageDialog.openError(fd.getParent(), Messages.errorTitle, e.getLocalizedMessage());
			}	finally {
				theParentShell.setCursor(theDefaultCursor);
				theParentShell.setEnabled(true);
			}
		}

	}
	/**
	 * Loops until a name is accepted. Cancel returns null, a new file is accepted at once, and an
	 * existing one only after the user confirms the overwrite; declining reopens the dialog.
	 */
	public String getFileName() {
		String fileName = null;
		boolean done = false;
		while(!done) {
			fileName = fd.open();
			if(fileName != null) {
				// The extension is appended when the upper-cased name does not end with CSV_EXT.
				if(!fileName.toUpperCase().endsWith(ImportExportConstants.CSV_EXT)) {
					fileName = fileName + ImportExportConstants.CSV_EXT;
				}
				File file = new File(fileName);
				if(file.exists()) {
					if (MessageDialog.openConfirm(fd.getParent(),  Messages.warningTitle, MessageFormat.format(Messages.exportOverwriteWarningMsg, fileName))) {
						done = true;
					}
				} else {
					done = true;
				}
			} else { //user selected cancel
				done = true;
			}
		}
		return fileName;
	}

	private void printExporterVersionInfo(StringBuffer exportBuffer) {
		exportBuffer.append(ImportExportConstants.EXPORT_ATTRIBUTE_IDENTIFIER).append(ImportExportConstants.EXPORTER_VERSION_KEY).append(ImportExportConstants.EXPORT_ATTRIB_EQUALS).append(ImportExportConstants.EXPORTER_VERSION_20);
	}

	private void printSensorData(ModbusSlaveDeviceSensorMapping sensorMap, StringBuffer exportBuffer) {
		//comma separated
		exportBuffer.append(sensorMap.getSensor().getLabel()).append(ImportExportConstants.DELIM).
		append(getSensorIdNoEncId(sensorMap.getSensorID())).append(ImportExportConstants.DELIM).
		append(sensorMap.getRegisterID()).append(ImportExportConstants.DELIM).
		append(sensorMap.getNumRegisters());
	}

	/**
	 * Drops the enclosure ID plus one following character. With enclosure ID ENC1 (4 characters),
	 * ENC1:S7 gives substring(5), which is S7. The sensor ID must be at least one character longer
	 * than the enclosure ID, or substring throws.
	 */
	private String getSensorIdNoEncId(String longSensorId) {
		return longSensorId.substring(theEnclosureId.length() + 1);
	}

}
