/*
 * Loads upgrade bundles into the product update dialog through its browse button, installs them,
 * and checks the installed versions the upgrade service reports. bundle writes a temporary zip
 * holding the package descriptor and, optionally, a description page in the default locale's
 * language folder. open shows the dialog without blocking, row finds a table row by product name,
 * and load picks a file through the browse button. Column 1 holds the installed version and column
 * 2 the version found in the loaded bundle, so the tests check both before and after installing.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.ProductUpdateDialog;
import com.obmenix.isxc.settings.model.productupgrade.IProductUpgradeService;

public class ProductUpdateDialogTest {

    /** A bundle .zip: the package file and, unless null, its description page. */
    private static String bundle(String pkgXml, String description) throws IOException {
        // Each call uses a new temporary directory, so a bundle never overwrites an earlier one.
        File zip = new File(Files.createTempDirectory("upgrade").toFile(), "upgrade.zip");
        // try-with-resources closes the zip, which writes its central directory before the dialog
        // reads the file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pkg.xml"));
            out.write(pkgXml.getBytes(StandardCharsets.UTF_8));
            if (description != null) {
                // The page sits under the current language code; for example, an English default
                // locale gives en/description.html.
                out.putNextEntry(new ZipEntry(Locale.getDefault().getLanguage() + "/description.html"));
                out.write(description.getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip.getAbsolutePath();
    }

    private static ProductUpdateDialog open() {
        ProductUpdateDialog dialog = new ProductUpdateDialog(Ui.shell());
        // Left blocking, open would not return until the dialog closed.
        dialog.setBlockOnOpen(false);
        dialog.open();
        Ui.pump();
        return dialog;
    }

    private static TableItem row(ProductUpdateDialog dialog, String product) {
        for (TableItem item : Ui.find(dialog.getShell(), Table.class, t -> true).getItems()) {
            if (item.getText(0).equals(product)) {
                return item;
            }
        }
        // The failure names the product, so a missing row is clear in the report.
        throw new AssertionError("no row " + product);
    }

    private static void load(ProductUpdateDialog dialog, String zip) {
        Ui.chooseFile(zip, () -> Ui.press(dialog.getShell(), ProductUpdateDialog.BROWSE_BUTTON_ID));
        Ui.pump();
    }

    @Test
    public void bundleIsLoadedShownAndInstalled() throws IOException {
        ProductUpdateDialog dialog = open();
        // Before anything is loaded, column 1 shows the installed 5.2.0 and column 2 is empty.
        assertEquals("5.2.0", row(dialog, "ISX Central Server").getText(1));
        assertEquals("", row(dialog, "ISX Central Server").getText(2));

        load(dialog, bundle("<package id='isxc-server' version='5.3.0' description='ISX Central Server'/>", "<p>Faster</p>"));
        // Only the product in the bundle gets a version in column 2.
        assertEquals("5.3.0", row(dialog, "ISX Central Server").getText(2));
        assertEquals("", row(dialog, "ISX Central Device Definitions").getText(2));
        // The browser must point at an .html page once the bundle holds a description.
        assertTrue(Ui.find(dialog.getShell(), Browser.class, b -> true).getUrl().endsWith(".html"));

        AtomicReference<String> asked = new AtomicReference<>();
        // Records the confirmation's title so it can be checked after the update button returns.
        Ui.whenOpen(MessageDialog.class, question -> {
            asked.set(question.getShell().getText());
            Ui.press(question.getShell(), 0); // Yes
        });
        Ui.press(dialog.getShell(), ProductUpdateDialog.UPDATE_BUTTON_ID);
        assertEquals(Messages.confirmationDialogTitle, asked.get());
        IProductUpgradeService service = PlatformUI.getWorkbench().getService(IProductUpgradeService.class);
        // The server package is entry 0 of the installed list.
        assertEquals("5.3.0", service.getPackages().getInstalledPackages().get(0).getVersion().toString());
        dialog.close();

        dialog = open();
        // Reopened, the dialog shows the new version as installed.
        assertEquals("5.3.0", row(dialog, "ISX Central Server").getText(1));
        dialog.close();
    }

    @Test
    public void invalidBundlesShowTheirErrorAndCannotBeInstalled() throws IOException {
        ProductUpdateDialog dialog = open();
        // Each case pairs a descriptor with the start of the expected error: a wrong root element,
        // and a version that is not newer than the one installed.
        String[][] cases = { { "<nothing/>", "Not a package file" },
                { "<package id='isxc-ddf' version='5.0' description='Old'/>", "Old 5.0 is not newer" } };
        for (String[] c : cases) {
            AtomicReference<String> error = new AtomicReference<>();
            Ui.whenOpen(MessageDialog.class, shown -> {
                // The first label that contains a space is taken as the message and joined to the
                // dialog's title.
                error.set(shown.getShell().getText() + ": " + Ui.find(shown.getShell(), Label.class, l -> l.getText().contains(" ")).getText());
                Ui.press(shown.getShell(), 0);
            });
            // Passing null leaves the description page out of the zip.
            load(dialog, bundle(c[0], null));
            assertTrue(error.get().startsWith(Messages.installUpgradeErrorTitle + ": " + c[1]), error.get());
            Button install = Ui.find(dialog.getShell(), Button.class, b -> Integer.valueOf(ProductUpdateDialog.UPDATE_BUTTON_ID).equals(b.getData()));
            // A rejected bundle leaves the install button disabled.
            assertFalse(install.isEnabled());
        }
        dialog.close();
    }

    @Test
    public void legacyPackageListIsUploadedAndInstalled() throws IOException {
        // Builds the legacy layout: a list file naming package directories, each directory holding
        // a descriptor and the notes page it refers to.
        File dir = Files.createTempDirectory("legacy").toFile();
        new File(dir, "server").mkdir();
        Files.writeString(new File(dir, "server/pkg.xml").toPath(),
                "<package id='isxc-ddf' version='6.0' description='ISX Central Device Definitions' directory='server'><info type='notes' file='notes.html'/></package>");
        Files.writeString(new File(dir, "server/notes.html").toPath(), "<p>Six</p>");
        // The list names one directory per line.
        Files.writeString(new File(dir, "packages.lst").toPath(), "server\n");
        ProductUpdateDialog dialog = open();
        load(dialog, new File(dir, "packages.lst").getAbsolutePath());
        assertEquals("6.0", row(dialog, "ISX Central Device Definitions").getText(2));
        Ui.whenOpen(MessageDialog.class, question -> Ui.press(question.getShell(), 0));
        Ui.press(dialog.getShell(), ProductUpdateDialog.UPDATE_BUTTON_ID);
        IProductUpgradeService service = PlatformUI.getWorkbench().getService(IProductUpgradeService.class);
        // The device definitions package is entry 1 of the installed list.
        assertEquals("6.0", service.getPackages().getInstalledPackages().get(1).getVersion().toString());
        // A null shell means the dialog closed itself after the install.
        assertEquals(null, dialog.getShell());
    }
}
