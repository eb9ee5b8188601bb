/*
 * Pairs a file with its content type as a value object. equals and hashCode both use the two
 * fields, and toString prints them.
 */
package app.fetch;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class FileWithContentType {
    public final File file;
    public final String contentType;

    public FileWithContentType(File file, String contentType) {
        this.file = file;
        this.contentType = contentType;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;

        if (!(other instanceof FileWithContentType)) return false;
        FileWithContentType that = (FileWithContentType) other;

        // areEqual treats two nulls as equal, so equals accepts null fields.
        if (!Intrinsics.areEqual(this.file, that.file)) return false;
        if (!Intrinsics.areEqual(this.contentType, that.contentType)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Unlike equals, hashCode needs both fields to be non-null; a null file or contentType
        // throws NullPointerException.
        int result = this.file.hashCode();
        result = 31 * result + this.contentType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FileWithContentType(file=" + this.file + ", contentType=" + this.contentType + ")";
    }
}
