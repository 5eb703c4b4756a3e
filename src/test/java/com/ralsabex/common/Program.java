package com.ralsabex.common;

import com.ralsabex.Main;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts the program in another JVM with the test's classpath, a home and a working folder (main here: the java launcher refuses an Application class off the module path). */
final class Program {

    private Program() {
    }

    /**
     * Runs the program's real entry point in the child JVM.
     */
    public static void main(String[] args) {
        Main.main(args);
    }

    static Process start(Path home, Path workDir, String... javaOptions) throws IOException {
        // Uses the same java as the tests; user.home points at the given home so settings and
        // config folder stay there.
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.home=" + home));
        // Extra options go before the class name, so they are JVM options, not program arguments.
        cmd.addAll(Arrays.asList(javaOptions));
        cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), Program.class.getName()));
        // Output and errors land together in program.out in the working folder.
        return new ProcessBuilder(cmd).directory(workDir.toFile()).redirectErrorStream(true)
                .redirectOutput(workDir.resolve("program.out").toFile()).start();
    }
}
