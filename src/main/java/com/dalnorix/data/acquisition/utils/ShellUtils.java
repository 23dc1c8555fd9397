package com.dalnorix.data.acquisition.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Runs a shell command line and collects its exit code and output.
 */
public class ShellUtils {

    public static class CommandResult {
        public int exitCode;
        public String output;

        CommandResult(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    /**
     * Null: the command inherits this process's environment.
     */
    public static String[] getEnvironment() {
        return null;
    }

    public static CommandResult execute(String command, String[] environment) throws Exception {
        Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command}, environment);
        process.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        int exitCode = process.waitFor();
        return new CommandResult(exitCode, out.toString("UTF-8"));
    }
}
