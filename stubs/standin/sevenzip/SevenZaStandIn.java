// Stand-in for the archiver 7za.exe that the server runs from bin/ under its installation folder
// (screen recordings of remote control: .7z from Windows agents, .xz from the others, and
// password-protected .7z archives). It takes the arguments the server gives it:
//   x <archive> -o<folder> [-p<password>] [-aos|-aoa]
// and unpacks the archive into the folder, skipping (-aos) or overwriting (-aoa, the default)
// files already there; exit code 0 on success, 2 on failure. install() puts a 7za.exe script that
// runs it with this JVM into a bin folder.
package standin.sevenzip;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.tukaani.xz.XZInputStream;

public class SevenZaStandIn {

    public static void main(String[] args) {
        try {
            if (args.length < 2 || !"x".equals(args[0])) {
                throw new IllegalArgumentException("usage: x <archive> -o<folder> [-p<password>] [-aos|-aoa]");
            }
            File archive = new File(args[1]);
            File folder = archive.getAbsoluteFile().getParentFile();
            char[] password = null;
            boolean skipExisting = false;
            for (int i = 2; i < args.length; i++) {
                if (args[i].startsWith("-o")) {
                    folder = new File(args[i].substring(2));
                } else if (args[i].startsWith("-p")) {
                    password = args[i].substring(2).toCharArray();
                } else if (args[i].equals("-aos")) {
                    skipExisting = true;
                }
            }
            folder.mkdirs();
            if (archive.getName().endsWith(".xz")) {
                File target = new File(folder, archive.getName().substring(0, archive.getName().length() - 3));
                if (!(skipExisting && target.exists())) {
                    try (InputStream in = new XZInputStream(Files.newInputStream(archive.toPath()))) {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } else {
                try (SevenZFile sevenZ = SevenZFile.builder().setFile(archive).setPassword(password).get()) {
                    for (SevenZArchiveEntry entry = sevenZ.getNextEntry(); entry != null; entry = sevenZ.getNextEntry()) {
                        File target = new File(folder, entry.getName()).getCanonicalFile();
                        if (!target.toPath().startsWith(folder.getCanonicalFile().toPath())) {
                            throw new IllegalArgumentException("Entry outside the folder: " + entry.getName());
                        }
                        if (entry.isDirectory()) {
                            target.mkdirs();
                        } else if (!(skipExisting && target.exists())) {
                            target.getParentFile().mkdirs();
                            try (InputStream in = sevenZ.getInputStream(entry); OutputStream out = Files.newOutputStream(target.toPath())) {
                                in.transferTo(out);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println(e);
            System.exit(2);
        }
    }

    /** Writes bin/7za.exe, a script that runs this stand-in with this JVM and its class path. */
    public static File install(File binFolder) throws Exception {
        binFolder.mkdirs();
        File script = new File(binFolder, "7za.exe");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Files.write(script.toPath(), ("#!/bin/sh\nexec '" + java + "' -cp '" + System.getProperty("java.class.path") + "' standin.sevenzip.SevenZaStandIn \"$@\"\n").getBytes(StandardCharsets.UTF_8));
        script.setExecutable(true);
        return script;
    }
}
