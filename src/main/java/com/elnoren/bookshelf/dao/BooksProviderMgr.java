/*
 * Sets up the provider that serves the shelf database and the files under the app's root
 * directory. createDatabase opens the ssreader_db_sqlite.sqlite file through ShelfDbHelper at
 * version 12. addProviderModel supplies the four table handlers that take the URIs. openFile
 * serves files from ROOT_DIR and copies each one from the bundled assets on its first request.
 */
package com.elnoren.bookshelf.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

import com.elnoren.core.provider.BaseProviderMgr;
import com.elnoren.core.provider.ProviderModel;
import com.elnoren.util.AppConstants;

public class BooksProviderMgr extends BaseProviderMgr {

    @Override
    protected SQLiteDatabase createDatabase() throws SQLiteException {
        ShelfDbHelper helper = new ShelfDbHelper(getContext(), "ssreader_db_sqlite.sqlite", null, 12);
        return helper.getWritableDatabase();
    }

    @Override
    protected void addProviderModel(List<ProviderModel> providers) {
        providers
                .add(new BookProvider());
        providers
                .add(new ShelfProvider());
        providers
                .add(new ClassifyProvider());
        providers
                .add(new RecentProvider());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        // The path without its leading slash serves both as the file under ROOT_DIR and as the
        // asset name: /fonts/a.ttf maps to ROOT_DIR/fonts/a.ttf and to the asset fonts/a.ttf.
        String path = uri.getPath().replaceFirst("^/", "");
        File target = new File(AppConstants.ROOT_DIR, path);
        // A path whose canonical form leaves ROOT_DIR, such as ../other, is refused before any
        // file is read or created.
        if (!isWithin(new File(AppConstants.ROOT_DIR, "."), target)) {
            throw new FileNotFoundException(uri.toString());
        }
        if (!target.exists()) {
            // Copy the file out of the bundled assets on first access
            InputStream is = null;
            try {
                is = getContext().getAssets().open(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is != null) {
                File parentDir = target.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(target);
                    IOUtils.copy(is, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partly written copy is deleted so a later request starts the copy again;
                    // the open below then throws FileNotFoundException because the file is gone.
                    IOUtils.closeQuietly(fos);
                    target.delete();
                } finally {
                    IOUtils.closeQuietly(is);
                    IOUtils.closeQuietly(fos);
                }
            } else {
                // With no matching asset, the base class decides the result.
                return super.openFile(uri, mode);
            }
        }
        // The file is opened read-only whatever mode was requested.
        return ParcelFileDescriptor.open(target, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static boolean isWithin(File base, File target) throws FileNotFoundException {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/root2 from passing as inside
            // /data/root; a path equal to the base also counts as within.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

}
