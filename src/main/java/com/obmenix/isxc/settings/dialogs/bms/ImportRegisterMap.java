package com.obmenix.isxc.settings.dialogs.bms;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.bms.helpers.ImportExportConstants;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceSensorMapping;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is used to import a datafile containing relevant information used
 * to set registers and map sensors to devices.
 */
public class ImportRegisterMap
{

	private FileDialog fd;
	private static final String[] FILTER_EXTENSIONS =
	{ ImportExportConstants.WILD_CARD + ImportExportConstants.CSV_EXT };
	private final List<ModbusSlaveDeviceSensorMapping> theSensorMapList;
	private final String theEnclosureId;
	private String theFileName = null;
	private Shell theParentShell;

	private final Cursor theWaitCursor = Display.getDefault().getSystemCursor(
			SWT.CURSOR_WAIT);

	private final Cursor theDefaultCursor = Display.getDefault()
			.getSystemCursor(SWT.CURSOR_ARROW);

	private static final int EXPECTED_NUM_COLS = 3;

	/**
	 * Column count of older files, which do not contain any file properties
	 * identifying the file
	 */
	private static final int OLD_EXPECTED_NUM_COLS = 2;

	private final List<SensorIdRegisterMap> theStoredSensorMap = new ArrayList<SensorIdRegisterMap>();

	private final HashMap<String, String> theFileProperties = new HashMap<String, String>();

	/**
	 * Constructor
	 * 
	 * @param shell
	 *            the UI shell
	 * @param sensorMapList
	 *            the current sensor map
	 * @param enclosureId
	 *            the enclosure id
	 */
	public ImportRegisterMap(
			Shell shell,
			List<ModbusSlaveDeviceSensorMapping> sensorMapList,
			String enclosureId)
	{
		theSensorMapList = sensorMapList;
		theEnclosureId = enclosureId;
		// The file dialog is only created when both a map list and an enclosure id are given.
		if ((sensorMapList != null) && (enclosureId != null))
		{
			theParentShell = shell;
			fd = new FileDialog(theParentShell, SWT.OPEN);
			fd.setFilterExtensions(FILTER_EXTENSIONS);
		}
	}

	/**
	 * Method called to import device mappings from CSV file
	 */
	public void importCsv()
	{
		theFileName = getFileName();
		if (theFileName != null)
		{
			try
			{
				readFileData();
				updateMapList();
			}
			catch (CorruptFileException e)
			{
				// Rows read before the bad line are not applied, because updateMapList is skipped
				// and the sensor map stays as it was.
				MessageBox messageBox = new MessageBox(theParentShell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText(Messages.errorCorruptFileTitle);
				messageBox.setMessage(Messages.errorCorruptFileMsg);
				messageBox.open();
			}
		}
	}

	/**
	 * Helper method for updating the registers mapped to the device sensors
	 */
	private void updateMapList()
	{
		MessageBox messageBox = new MessageBox(theParentShell, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
		messageBox.setText(Messages.warningTitle);
		messageBox.setMessage(Messages.importRegisterMapConfirmationMsg);

		// Cancel leaves every sensor mapping untouched.
		boolean okPressed = messageBox.open() == SWT.OK ? true : false;
		if (okPressed)
		{
			for (ModbusSlaveDeviceSensorMapping sensorMap : theSensorMapList)
			{
				int register = getRegisterFromStoredList(sensorMap.getSensorID());

				sensorMap.setRegisterID(register);
				// A sensor missing from the file still has its register set to -1. Only its
				// register count is left unchanged.
				if (register != -1)
				{
					sensorMap.setNumRegisters(getRegisterCountFromStoredList(sensorMap.getSensorID()));
				}
			}
		}
	}

	/**
	 * Helper method for getting the register from the stored list
	 * 
	 * @param sensorId
	 *            the sensor id
	 * @return the register associated with the sensor id
	 */
	private int getRegisterFromStoredList(String sensorId)
	{
		// Only the first entry with a matching id is used, so duplicate sensor ids in the file
		// resolve to the earliest row.
		for (SensorIdRegisterMap sensorIdMap : theStoredSensorMap)
		{
			if (sensorIdMap.getSensorId().equals(sensorId))
			{
				return sensorIdMap.getRegister();
			}
		}
		return -1;
	}

	/**
	 * Helper method for getting the register count from the stored list
	 * 
	 * @param sensorId
	 *            the sensor id
	 * @return the register count associated with the sensor id
	 */
	private int getRegisterCountFromStoredList(String sensorId)
	{
		for (SensorIdRegisterMap sensorIdMap : theStoredSensorMap)
		{
			if (sensorIdMap.getSensorId().equals(sensorId))
			{
				return sensorIdMap.getRegisterCount();
			}
		}
		return -1;
	}

	/**
	 * Helper method for reading data from the import CSV file
	 */
	private void readFileData()
	{
		try
		{
			// The shell is disabled during the read. The finally block re-enables it, even when a
			// CorruptFileException is thrown.
			theParentShell.setCursor(theWaitCursor);
			theParentShell.setEnabled(false);
			File importFile = new File(theFileName);
			try (BufferedReader bufRdr = new BufferedReader(new FileReader(importFile)))
			{
				String line = null;
				while ((line = bufRdr.readLine()) != null)
				{
					// StringTokenizer merges consecutive delimiters and drops empty fields, so a
					// row with a blank column counts fewer columns than it has.
					StringTokenizer st = new StringTokenizer(line, ImportExportConstants.DELIM);
					int numCols = st.countTokens();

					// Tokenizer and parse failures from any row become CorruptFileException, which
					// aborts the whole read.
					try
					{
						if (numCols == 1)
						{
							processProperty(st.nextToken());
						}
						else
						{
							// V2.0 file, or older file with no version in file
							String version = theFileProperties.get(ImportExportConstants.EXPORTER_VERSION_KEY);
							if (version == null)
							{
								if (numCols == EXPECTED_NUM_COLS)
								{
									while (st.hasMoreTokens())
									{
										st.nextToken(); // site ID...unused
										theStoredSensorMap.add(
												new SensorIdRegisterMap(getSensorLongId(st.nextToken()), st.nextToken()));
									}
								}
								else if (numCols == OLD_EXPECTED_NUM_COLS)
								{
									while (st.hasMoreTokens())
									{
										theStoredSensorMap.add(
												new SensorIdRegisterMap(getSensorLongId(st.nextToken()), st.nextToken()));
									}
								}
								else
								{
									throw new CorruptFileException();
								}

							}
							else if (version.equals(ImportExportConstants.EXPORTER_VERSION_20))
							{
								// V2.0
								while (st.hasMoreTokens())
								{
									// A V2.0 row is site, sensor, register, count. Any token count
									// that is not a multiple of four runs out of tokens, and that
									// is reported as a corrupt file. Eight tokens add two entries.
									st.nextToken(); // site ID...unused

									theStoredSensorMap.add(
											new SensorIdRegisterMap(getSensorLongId(st.nextToken()), st.nextToken(), st.nextToken()));
								}
							}
						}

					}
					catch (Exception e)
					{
						throw new CorruptFileException();
					}
				}
			}
		}
		catch (IOException e)
		{
			// an unreadable file is reported as a corrupt one: the map is left as it is
			throw new CorruptFileException();
		}
		finally
		{
			theParentShell.setCursor(theDefaultCursor);
			theParentShell.setEnabled(true);
		}
	}

	/**
	 * Process the given token to see if it is a file property
	 * 
	 * @param currentToken
	 *            the token to process
	 */
	private void processProperty(String currentToken)
	{
		if (currentToken.startsWith(ImportExportConstants.EXPORT_ATTRIBUTE_IDENTIFIER))
		{
			// The leading identifier character is dropped. Only tokens that split into exactly a
			// key and a value are kept, and a repeated key overwrites the earlier value.
			StringTokenizer strToke = new StringTokenizer(currentToken.substring(1), ImportExportConstants.EXPORT_ATTRIB_EQUALS);

			if (strToke.countTokens() == 2)
			{
				String key = strToke.nextToken();
				String value = strToke.nextToken();
				theFileProperties.put(key, value);
			}
		}
	}

	/**
	 * Get the name of the CSV file from the user
	 * 
	 * @return filename
	 */
	public String getFileName()
	{
		String fileName = null;
		boolean done = false;

		while (!done)
		{
			fileName = fd.open();
			if (fileName == null)
			{
				done = true;
				continue;
			}

			// Check to make sure the file extension is '.CSV'. This method
			// of checking the extension will handle the case that the dialog
			// filtered and no extension was specified.
			if (!fileName.toUpperCase().endsWith(ImportExportConstants.CSV_EXT))
			{
				// The comparison is on upper case, so a lower-case extension is accepted as is.
				fileName = fileName + ImportExportConstants.CSV_EXT;
			}

			File file = new File(fileName);
			// The loop ends only on cancel, which returns null, or on a file that exists. A
			// missing name shows an error and reopens the dialog.
			if (!file.exists())
			{
				MessageDialog.openError(
						fd.getParent(),
						Messages.errorInvalidFilenameTitle,
						MessageFormat.format(
								Messages.errorInvalidFilenameMsg,
								fileName));

				done = false;
			}
			else
			{
				done = true;
			}
		}

		return fileName;
	}

	/**
	 * Prefixes the short sensor id with the enclosure id and an underscore
	 * 
	 * @param shortSensorId
	 *            the sensor id stored in the import file
	 * @return the full sensor id
	 */
	private String getSensorLongId(String shortSensorId)
	{
		// For example, enclosure "E1" and short id "7" give "E1_7".
		return theEnclosureId + "_" + shortSensorId;
	}

	/**
	 * This exception is unchecked so it can leave the reading loop without declarations. Only
	 * importCsv catches it.
	 */
	private static class CorruptFileException extends RuntimeException
	{
	}

	/**
	 * This class is used to keep track of the sensorID for a particular device
	 * and register to which it is mapped
	 */
	private static class SensorIdRegisterMap
	{
		String theSensorId;
		int theRegister;
		int theRegisterCount;

		public SensorIdRegisterMap(String sensorId, String registerNum)
		{
			// Register defaults to -1 and count to 1. An unparseable register leaves -1 rather
			// than throwing, so the row still loads.
			theRegister = -1;
			theRegisterCount = 1;
			theSensorId = sensorId;
			try
			{
				theRegister = Integer.parseInt(registerNum);
			}
			catch (NumberFormatException nfe)
			{
				theRegister = -1;
			}
		}

		public SensorIdRegisterMap(String sensorId, String registerNum, String registerCount)
		{
			theRegister = -1;
			theRegisterCount = 1;
			theSensorId = sensorId;
			try
			{
				theRegister = Integer.parseInt(registerNum);
				theRegisterCount = Integer.parseInt(registerCount);
			}
			catch (NumberFormatException nfe)
			{
				// If the register parses but the count does not, the register is reset to -1 and
				// the count stays 1.
				theRegister = -1;
			}
		}

		/**
		 * @return the sensorId
		 */
		public String getSensorId()
		{
			return theSensorId;
		}

		/**
		 * @return the register
		 */
		public int getRegister()
		{
			return theRegister;
		}

		/**
		 * @return the register count
		 */
		public int getRegisterCount()
		{
			return theRegisterCount;
		}
	}

}
