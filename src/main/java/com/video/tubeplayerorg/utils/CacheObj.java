/*
 * Stores and loads one serialized object per file in the root of external storage, and the file
 * name is the MD5 hex of the caller's key. saveObject writes with Java serialization and deletes
 * the file on any failure, so no partial file is left behind. getObject reads it back through a
 * stream that accepts only String and returns null on any error. set_filename must be called
 * first, or both methods use the default name "cache_file".
 */
package com.video.tubeplayerorg.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheObj {
    /**
     * Used until set_filename runs, and also when hashing fails.
     */
    private String filename = "cache_file";

    public void set_filename(String filename) {
        // The same key always maps to the same name, so every call for one playlist reaches one
        // file.
        this.filename = md5(filename);
        // md5 returns an empty string only when the MD5 algorithm is unavailable, and then all
        // keys share this default file.
        if(this.filename.isEmpty()){
            this.filename = "cache_file";
        }
    }

    public String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest) {
                // Each byte is appended as hex without a leading zero; for example, byte 0x0A adds
                // "a", so names can be shorter than 32 characters.
                hexString.append(Integer.toHexString(0xFF & aMessageDigest));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns true only if both writing and closing succeed; an existing file with the same name
     * is overwritten.
     */
    public boolean saveObject(Object obj) {
        File suspend_f = new File(Environment.getExternalStorageDirectory(), filename);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        // Cleared by any failure, and the finally block then deletes the file.
        boolean keeponflag = true;

        try {
            fos = new FileOutputStream(suspend_f);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
        } catch (Exception e) {
            Log.d("MyError", String.valueOf(e.getMessage()));

            keeponflag = false;
        } finally {
            try {
                if (oos != null) oos.close();
                if (fos != null) fos.close();
                if (keeponflag == false) suspend_f.delete();
            } catch (Exception e) {
                // Closing flushes the last bytes, so a failure here leaves a truncated file.
                keeponflag = false;
                suspend_f.delete();
            }
        }
        return keeponflag;
    }

    public Object getObject() {
        File suspend_f = new File(Environment.getExternalStorageDirectory(), filename);
        Object obj = null;
        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {
            // A missing file throws here, and obj stays null.
            fis = new FileInputStream(suspend_f);
            is = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Only String passes; any other class in the stream makes readObject throw,
                    // and the method returns null. CacheJson only ever saves a String, so its
                    // files load.
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in cache file");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    // Proxy classes are refused outright, since the only stored type is String.
                    throw new InvalidClassException("Unexpected proxy class in cache file");
                }
            };
            obj = is.readObject();
        } catch (Exception e) {
            // Any read or class failure is swallowed, so the caller sees only a null result.
            e.getMessage();
        } finally {
            try {
                if (fis != null) fis.close();
                if (is != null) is.close();
            } catch (Exception e) {
                /* do nothing */
            }
        }

        return obj;
    }
}
