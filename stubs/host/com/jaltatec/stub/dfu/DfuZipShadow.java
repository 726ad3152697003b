// The host's side of the served Nordic DFU library's zip reader (no.nordicsemi.android.dfu.internal.ArchiveInputStream)
// under Robolectric: the library checks each entry's name against the process's working directory and keeps the
// canonical path less its leading "/". A phone's app process runs in "/", so "application.bin" stays
// "application.bin"; on the host the working directory is the project folder and every name would come out with it
// in front, so no entry would be found. This gives each name as a phone's process sees it.
package com.jaltatec.stub.dfu;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

@Implements(className = "no.nordicsemi.android.dfu.internal.ArchiveInputStream")
public class DfuZipShadow {

    @Implementation
    protected String validateFilename(String filename, String intendedDir) throws IOException {
        String path = new File("/", filename).getCanonicalPath();
        if (!path.startsWith(new File("/", intendedDir).getCanonicalPath())) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
        return path.substring(1);
    }
}
