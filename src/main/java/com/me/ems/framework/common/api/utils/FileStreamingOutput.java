package com.me.ems.framework.common.api.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.ws.rs.core.StreamingOutput;

/**
 * A file as the body of a REST answer, streamed as it is read.
 */
public class FileStreamingOutput implements StreamingOutput {
    private final File file;

    public FileStreamingOutput(File file) {
        this.file = file;
    }

    @Override
    public void write(OutputStream output) throws IOException {
        Files.copy(file.toPath(), output);
        output.flush();
    }
}
