/*
 * Keeps a properties sidecar file with the euk extension next to a given file or folder, named
 * after it without its extension. Reading loads key/value pairs through Commons Configuration into
 * a map held by the instance. Writing rewrites the whole sidecar as key=value lines. Move
 * relocates the sidecar into another directory.
 */
package com.ralsabex.models;

import com.ralsabex.core.AppLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

class EukConfFile {
    private static final String EUK_EXT = "euk";
    private final PropertiesConfiguration propertiesConfiguration = new PropertiesConfiguration();
    private final HashMap<String, Object> properties = new HashMap<>();
    private final String name;
    private File file;

    private EukConfFile(File file) {
        // A file named report.pdf gets the name report.euk, and the sidecar lives in the same
        // parent directory as the given file.
        this.name = FilenameUtils.removeExtension(file.getName()).concat(".").concat(EUK_EXT);
        this.file = new File(file.getParent(), this.name);
    }

    private EukConfFile(Path path) {
        this(path.toFile());
    }

    public void delete() {
        try {
            AppLogger.getInstance().log(this, "EUKFILE DELETE " + this.file.toPath());
            Files.deleteIfExists(this.file.toPath());
        } catch (IOException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    private Boolean exists() {
        return this.file.exists();
    }

    public Path getPath() {
        return file.toPath();
    }

    public HashMap<String, Object> getProperties() {

        try {
            // Neither the configuration nor the properties map is cleared first, so keys read by
            // earlier calls stay in the returned map. On a parse failure the stack trace is
            // printed and the map is returned as it stands.
            this.propertiesConfiguration.load(this.file);

            Iterator i = this.propertiesConfiguration.getKeys();

            while (i.hasNext()) {
                String key = (String) i.next();
                this.properties.put(key, this.propertiesConfiguration.getProperty(key));
                AppLogger.getInstance().log(this, "Add " + key + " = " + this.propertiesConfiguration.getProperty(key) + " from " + EUK_EXT + ".file");
            }
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }

        return this.properties;
    }

    public void move(Path path) {
        // When there is no sidecar on disk, nothing is moved: the instance just points at the same
        // name in the target directory, so a later write creates it there.
        if (!exists()) {
            AppLogger.getInstance().log(this, "CREATE RECIPIENT path " + path);
            this.file = new File(path.toFile(), this.name);
        } else {
            try {
                AppLogger.getInstance().log(this, "MOVE RECIPIENT path " + Paths.get(path.toString(), this.name) + " FROM " + this.file.toPath());
                // An existing sidecar with the same name in the target directory is replaced, and
                // the instance's own file reference is left unchanged.
                Files.move(this.file.toPath(), Paths.get(path.toString(), this.name), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                AppLogger.getInstance().logException(this, e);
            }
        }
    }

    public void write(HashMap<String, Object> extrasParameters) {
        try {
            boolean exist = this.file.exists();

            if (!exist) {
                // If createNewFile reports false, exist stays false and nothing is written.
                exist = this.file.createNewFile();
            }

            if (exist) {
                Iterator it = extrasParameters.entrySet().iterator();
                String configAsString = "";

                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    // Each entry becomes one key=value line ended by the platform line separator,
                    // with the value written through toString, so {name=Docs} yields name=Docs.
                    configAsString = configAsString.concat(((String) pair.getKey()).concat("=").concat(pair.getValue().toString())).concat(System.lineSeparator());
                    AppLogger.getInstance().log(this, configAsString);
                }

                // The whole file is overwritten, so any key missing from extrasParameters is
                // dropped from the sidecar.
                FileUtils.writeStringToFile(this.file.getAbsoluteFile(), configAsString, "UTF-8");
            }
        } catch (IOException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }
}
