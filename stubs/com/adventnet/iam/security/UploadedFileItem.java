package com.adventnet.iam.security;

import java.io.File;

/*
 * Stand-in for the platform web security layer's uploaded file (com.adventnet.iam.security): one
 * file part of a multipart request, already written to a temporary file.
 */
public class UploadedFileItem {
    private final String fieldName;
    private final String fileName;
    private final String contentType;
    private final File uploadedFile;

    public UploadedFileItem(String fieldName, String fileName, String contentType, File uploadedFile) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.contentType = contentType;
        this.uploadedFile = uploadedFile;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public File getUploadedFile() {
        return uploadedFile;
    }
}
