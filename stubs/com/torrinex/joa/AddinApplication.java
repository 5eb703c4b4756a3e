// Stand-in for the Outlook add-in framework (com.torrinex.joa), which can't be had here: no COM server or Windows registry;
// /RegisterServer records the @DeclAddin classes of the class path in java.util.prefs, {} starts them once a host hands in its Outlook Application.
package com.torrinex.joa;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.joa.outlook.OutlookAddin;
import com.torrinex.mslib.outlook.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

public class AddinApplication {
    private static final AddinApplication INSTANCE = new AddinApplication();
    private static final String NODE = "com/torrinex/joa/addins";
    private final List<OutlookAddin> addins = new CopyOnWriteArrayList<>();
    private Application host;
    private boolean serving;

    public static AddinApplication getInstance() { return INSTANCE; }

    public void main(String[] args) {
        boolean user = args.length > 1 && "user".equalsIgnoreCase(args[1]);
        if (args.length == 0) {
            synchronized (this) { serving = true; }
            startAddins();
        } else if ("/RegisterServer".equalsIgnoreCase(args[0])) {
            register(user, true);
        } else if ("/UnregisterServer".equalsIgnoreCase(args[0])) {
            register(user, false);
        } else {
            throw new ComException("unknown option " + args[0]);
        }
    }

    /** Host API: the running Outlook; registered add-ins are created and connected to it once main({}) has run. */
    public void _connectHost(Application application) {
        synchronized (this) { host = application; }
        startAddins();
    }

    /** Host API: the add-ins started so far. */
    public List<OutlookAddin> _getAddins() { return Collections.unmodifiableList(addins); }

    private void startAddins() {
        Application app;
        synchronized (this) {
            if (!serving || host == null) return;
            app = host;
        }
        Set<String> names = new LinkedHashSet<>();
        for (Preferences root : new Preferences[]{Preferences.userRoot(), Preferences.systemRoot()}) {
            try {
                if (!root.nodeExists(NODE)) continue;
                Preferences node = root.node(NODE);
                for (String key : node.keys()) names.add(node.get(key, ""));
            } catch (BackingStoreException | SecurityException e) {
                System.err.println("JOA: cannot read registrations: " + e);
            }
        }
        for (String name : names) {
            if (addins.stream().anyMatch(a -> a.getClass().getName().equals(name))) continue;
            try {
                OutlookAddin addin = (OutlookAddin) Class.forName(name).getDeclaredConstructor().newInstance();
                addin._connect(app);
                addins.add(addin);
                System.out.println("JOA: add-in " + name + " connected");
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new ComException("cannot start add-in " + name, e);
            }
        }
    }

    private void register(boolean user, boolean add) {
        Preferences node = (user ? Preferences.userRoot() : Preferences.systemRoot()).node(NODE);
        try {
            for (String name : findAddinClasses()) {
                Class<?> cls = Class.forName(name, false, getClass().getClassLoader());
                CoClass co = cls.getAnnotation(CoClass.class);
                DeclAddin decl = cls.getAnnotation(DeclAddin.class);
                if (co == null || decl == null) continue;
                String progId = co.progId().isEmpty() ? co.guid() : co.progId();
                if (add) node.put(progId, name); else node.remove(progId);
                System.out.println("JOA: " + (add ? "registered " : "unregistered ") + progId + " (" + decl.application() + ", "
                        + decl.loadBehavior() + ", \"" + decl.friendlyName() + "\") for " + (user ? "user" : "machine"));
            }
            node.flush();
        } catch (IOException | ClassNotFoundException | BackingStoreException | SecurityException e) {
            throw new ComException("registration failed", e);
        }
    }

    /** Names of the class-path classes that carry @DeclAddin (found in their class files). */
    private static List<String> findAddinClasses() throws IOException {
        byte[] marker = "Lcom/torrinex/joa/DeclAddin;".getBytes(StandardCharsets.ISO_8859_1);
        List<String> found = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File f = new File(entry);
            if (f.isDirectory()) {
                Path root = f.toPath();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator)
                        if (contains(Files.readAllBytes(p), marker)) found.add(className(root.relativize(p).toString()));
                }
            } else if (f.getName().endsWith(".jar") && f.isFile()) {
                try (JarFile jar = new JarFile(f)) {
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (!e.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(e)) {
                            if (contains(in.readAllBytes(), marker)) found.add(className(e.getName()));
                        }
                    }
                }
            }
        }
        return found;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace(File.separatorChar, '.').replace('/', '.');
    }

    private static boolean contains(byte[] data, byte[] marker) {
        outer:
        for (int i = 0; i <= data.length - marker.length; i++) {
            for (int j = 0; j < marker.length; j++) if (data[i + j] != marker[j]) continue outer;
            return true;
        }
        return false;
    }
}
