/*
 * Declares file access by name: reading streams for bundled assets and stored files, a writing
 * stream, an existence check, and the File for a name.
 */
package com.example.application.collage.helpers.save;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileIO {
    //an InputStream object
    public InputStream readAsset(String fileName) throws IOException;

    //an InputStream object
    public InputStream readFile(String fileName) throws IOException;

    public OutputStream writeFile(String fileName) throws IOException;

    public boolean fileExist(String name);

    public File returnFile(String name);
}
