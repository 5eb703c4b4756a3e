// Stand-in for the jupar updater library (not served by any registry): downloads every file listed in files.xml (format: see ReleaseXMLParser).
package jupar;

import jupar.objects.Modes;
import jupar.parsers.ReleaseXMLParser;
import org.apache.commons.io.FileUtils;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class Downloader {

    public void download(String filesXml, String destinationDir, Modes mode) throws SAXException, IOException, InterruptedException {
        NodeList files = ReleaseXMLParser.read(filesXml, mode).getElementsByTagName("file");
        URL base = mode == Modes.URL ? new URL(filesXml) : new File(filesXml).toURI().toURL();
        File dir = new File(destinationDir);
        FileUtils.forceMkdir(dir);
        for (int i = 0; i < files.getLength(); i++) {
            if (Thread.interrupted()) throw new InterruptedException();
            URL url = new URL(base, files.item(i).getTextContent().trim());
            String name = new File(url.getPath()).getName();
            FileUtils.copyURLToFile(url, new File(dir, name), 15000, 60000);
        }
    }
}
