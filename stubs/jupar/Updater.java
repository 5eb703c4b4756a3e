// Stand-in for the jupar updater library (not served by any registry): carries out the instructions of update.xml (format: see parsers.ReleaseXMLParser).
package jupar;

import jupar.objects.Modes;
import jupar.parsers.ReleaseXMLParser;
import org.apache.commons.io.FileUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;

public class Updater {

    public void update(String instructionsXml, String tmpDir, Modes mode) throws SAXException, IOException, InterruptedException {
        String source = mode == Modes.FILE ? new File(tmpDir, instructionsXml).getPath() : instructionsXml;
        NodeList list = ReleaseXMLParser.read(source, mode).getElementsByTagName("instruction");
        for (int i = 0; i < list.getLength(); i++) {
            Element in = (Element) list.item(i);
            String action = ReleaseXMLParser.text(in, "action"), name = ReleaseXMLParser.text(in, "file");
            String dest = ReleaseXMLParser.text(in, "destination");
            File file = name == null ? null : new File(tmpDir, name);
            File target = dest == null || dest.isEmpty() ? (name == null ? null : new File(name)) : new File(dest);
            switch (action == null ? "" : action.toUpperCase()) {
                case "MOVE":
                    FileUtils.deleteQuietly(target);
                    FileUtils.moveFile(file, target);
                    break;
                case "COPY":
                    FileUtils.copyFile(file, target);
                    break;
                case "DELETE":
                    FileUtils.deleteQuietly(target);
                    break;
                case "EXECUTE": {
                    File exe = file != null && file.exists() ? file : target;
                    exe.setExecutable(true);
                    String path = exe.getAbsolutePath();
                    ProcessBuilder pb = path.endsWith(".jar")
                            ? new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-jar", path)
                            : new ProcessBuilder(path);
                    pb.inheritIO().start().waitFor();
                    break;
                }
                default:
                    throw new IOException("unknown update action " + action + " in " + source);
            }
        }
    }
}
