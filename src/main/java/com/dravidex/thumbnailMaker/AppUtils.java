/*
 * Holds static helpers shared by the thumbnail maker: fixed string tables, asset decryption,
 * dialog dismissal, toasts and drawable id tables. The font path runs mapFontFile into
 * decryptAssets, which first runs decrypt to get its key text and then writes every decrypted
 * source into one cache file that is then memory-mapped for reading. decrypt and makeAesKey form a
 * separate string-decryption step whose result feeds the file decryption. The two static id arrays
 * are filled only by the instance method initTextureIds, so they stay null until some instance
 * calls it.
 */
package com.dravidex.thumbnailMaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;

import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.afollestad.materialdialogs.MaterialDialog;

import lombok.SneakyThrows;

import utils.ApiHelper;

public class AppUtils {

    /**
     * Static and shared by every caller. Index i holds the drawable id of texture_(i+1), so
     * textureIds[0] is texture_1 and textureIds[98] is texture_99. It is null until initTextureIds
     * runs.
     */
    public static int[] textureIds = null;
    /**
     * Parallel to textureIds: the same index selects the matching icon drawable, for example
     * iconTextureIds[4] is icon_texture_5.
     */
    public static int[] iconTextureIds = null;

    /**
     * Builds the four strings in a fixed order and copies them into a new array. Each call
     * therefore returns its own array, and a caller can change it without affecting later calls.
     */
    public static String[] getKeyParts() {
        final ArrayList<String> keyParts = new ArrayList<>();
        keyParts.add("wApgo2l9TzFfTTlNvpB30ESFYV3xXJhUM1hnvYElOao=");
        keyParts.add("HDYO3V0jLLnEi7EQ");
        keyParts.add("QT1p8Q8km9Ee7V3X");
        keyParts.add("tR_rZ5aV29qM");
        String[] params = new String[keyParts.size()];
        keyParts.toArray(params);
        return params;
    }

    /**
     * Returns four asset-relative paths under the fonts folder in a fixed order. When a list like
     * this is handed to decryptAssets, that order is the order in which the decrypted parts are
     * appended to the output file.
     */
    public static String[] getFontPaths() {
        final ArrayList<String> font_paths = new ArrayList<>();
        font_paths.add("fonts/" + "mMZIg8weo8rKfpt1fSx");
        font_paths.add("fonts/" + "jPoK6yenH2d9o4cWsTD");
        font_paths.add("fonts/" + "qv795QW2JIODm6DmfZk");
        font_paths.add("fonts/" + "6yD5vBH9ZHQBufgXYRi");
        String[] params = new String[font_paths.size()];
        font_paths.toArray(params);
        return params;
    }

    // Decrypts the given sources one after another into a single destination file.
    public static void decryptAssets(String[] sources, String destination, Context context, boolean from_assets)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // The key text comes from decrypt, which returns an empty string on any failure. An empty
        // byte array makes the SecretKeySpec constructor below throw IllegalArgumentException, and
        // a length other than 16, 24 or 32 bytes makes cipher.init throw InvalidKeyException.
        String token = new String(decrypt(ApiHelper.a()));

        // Only the immediate parent directory is created, so the directory above it must already
        // exist. For the cache path built in mapFontFile, that parent is the cache directory
        // itself.
        File f = (new File(destination)).getParentFile();
        if (!f.exists()) {
            f.mkdir();
        }
        // The output file is opened once and truncated, so each call rebuilds the whole
        // destination from all the sources.
        FileOutputStream fos = new FileOutputStream(destination);
        SecretKeySpec sks = new SecretKeySpec(token.getBytes(), "AES");
        // The transformation names no mode or padding, so the provider's AES default is used. The
        // encrypted inputs must have been produced the same way or decryption fails.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        CipherInputStream cis = null;
        // One cipher object serves every source. Each CipherInputStream finishes the cipher at the
        // end of its stream, which resets it, so every source is decrypted on its own and the
        // plaintexts are joined in array order. Example: sources A then B leave a destination
        // holding plain A followed by plain B.
        for (String source : sources) {
            if (from_assets) {
                InputStream is = context.getAssets().open(source);
                cis = new CipherInputStream(is, cipher);
            } else {
                FileInputStream fis = new FileInputStream(source);
                cis = new CipherInputStream(fis, cipher);
            }
            // Copies in reads of up to eight bytes. read returns the count actually produced,
            // which may be smaller, and -1 ends the current source.
            byte[] b = new byte[8];
            int i = cis.read(b);
            while (i != -1) {
                fos.write(b, 0, i);
                i = cis.read(b);
            }
        }
        // Flushes and closes the output only after every source has been written.
        fos.flush();
        fos.close();
        cis.close();
    }

    /**
     * Decodes the Base64 text, decrypts it with AES in CBC mode under the key from makeAesKey, and
     * reads the plaintext as UTF-8. Any failure, including bad Base64, bad padding or a null
     * argument, is printed and turned into an empty string. Callers never see an exception and
     * must treat an empty result as a failure.
     */
    public static String decrypt(String raw) {
        try {
            SecretKeySpec key = makeAesKey("AES_KEY_PLACEHOLDER");
            byte[] ivByteArray = new byte[16]; //assumes all bytes are 0 x00
            Arrays.fill(ivByteArray, (byte)0x00);
            IvParameterSpec ivSpec = new IvParameterSpec(ivByteArray);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding"); //Same as mode="AES/CBC" padding="PKCS7Padding", PKCS5 is a subset of PKCS7
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            byte[] base64Raw = Base64.decode(raw.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            // The decoded ciphertext must be a whole number of 16-byte blocks, or doFinal throws
            // and the method returns an empty string.
            byte[] original = cipher.doFinal(base64Raw);
            return new String(original, StandardCharsets.UTF_8);
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so a null dialog or a second call does
     * nothing. An IllegalArgumentException from dismiss is swallowed, so closing a dialog never
     * fails the caller.
     */
    public static void dismissDialog(MaterialDialog dialog){
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // Do nothing.
            }
        }
    }

    /**
     * Uses the same guards as dismissDialog. After a successful dismissal it also clears the
     * static ThumbnailMakerActivity.progressDialog field, whichever dialog was passed. A null or
     * hidden dialog leaves that field as it is, and so does an exception from dismiss.
     */
    public static void dismissProgress(ProgressDialog dialog){
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                ThumbnailMakerActivity.progressDialog = null;
            } catch (IllegalArgumentException ignored) {
                // Do nothing.
            }
        }
    }

    /**
     * Pads or cuts the key text to exactly 32 bytes, which AES accepts as a 256-bit key. Example:
     * a 10-byte UTF-8 key fills bytes 0 to 9 and leaves bytes 10 to 31 zero, while a 40-byte key
     * keeps only its first 32 bytes. Multibyte characters count by their UTF-8 bytes, not by
     * characters.
     */
    private static SecretKeySpec makeAesKey(String key) {
        int requiredLength = 256 / 8; //256 bit key
        byte[] target = new byte[requiredLength];
        Arrays.fill(target, (byte)0x00);
        byte[] keyArray = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(keyArray, 0, target, 0, Math.min(keyArray.length, requiredLength)); //if key is 256 bits already, just copies the array
        return new SecretKeySpec(target, "AES");
    }

    // Decrypts the font assets into the cache on first use and maps the result read-only.
    @SneakyThrows
    public static MappedByteBuffer mapFontFile(Context context, String[] sources){
        // The cache file name is fixed, so every call maps the same file. A file left by an
        // earlier call or launch is reused without decrypting again, and clearing the app cache
        // forces a new decryption.
        String font_path = context.getCacheDir() + "/" + "5uclf3bh3r9mssagfwm2".substring(0, 20);
        File font_file = new File(font_path);
        if (!font_file.exists()) {
            try {
                decryptAssets(sources, font_path, context, true);
            } catch (Exception e) {
                // A partial file would be taken for a finished one next time.
                font_file.delete();
                // The exception is rethrown after cleanup. @SneakyThrows lets the checked
                // exceptions from decryptAssets leave this method without a throws clause.
                throw e;
            }
        }
        FileInputStream inputStream = new FileInputStream(font_path);
        FileChannel fileChannel = inputStream.getChannel();
        // Maps the whole file read-only. A mapping stays valid after its channel and stream are
        // closed, so closing the stream next does not invalidate the returned buffer.
        MappedByteBuffer buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
        inputStream.close();
        return buffer;
    }


    /**
     * This is an instance method, yet it fills the two static arrays, so any AppUtils instance
     * sets them for all callers. Calling it again replaces both arrays with new ones that hold the
     * same ids, 99 in each.
     */
    public void initTextureIds(){
        textureIds = new int[99];
        textureIds[0] = R.drawable.texture_1;
        textureIds[1] = R.drawable.texture_2;
        textureIds[2] = R.drawable.texture_3;
        textureIds[3] = R.drawable.texture_4;
        textureIds[4] = R.drawable.texture_5;
        textureIds[5] = R.drawable.texture_6;
        textureIds[6] = R.drawable.texture_7;
        textureIds[7] = R.drawable.texture_8;
        textureIds[8] = R.drawable.texture_9;
        textureIds[9] = R.drawable.texture_10;
        textureIds[10] = R.drawable.texture_11;
        textureIds[11] = R.drawable.texture_12;
        textureIds[12] = R.drawable.texture_13;
        textureIds[13] = R.drawable.texture_14;
        textureIds[14] = R.drawable.texture_15;
        textureIds[15] = R.drawable.texture_16;
        textureIds[16] = R.drawable.texture_17;
        textureIds[17] = R.drawable.texture_18;
        textureIds[18] = R.drawable.texture_19;
        textureIds[19] = R.drawable.texture_20;
        textureIds[20] = R.drawable.texture_21;
        textureIds[21] = R.drawable.texture_22;
        textureIds[22] = R.drawable.texture_23;
        textureIds[23] = R.drawable.texture_24;
        textureIds[24] = R.drawable.texture_25;
        textureIds[25] = R.drawable.texture_26;
        textureIds[26] = R.drawable.texture_27;
        textureIds[27] = R.drawable.texture_28;
        textureIds[28] = R.drawable.texture_29;
        textureIds[29] = R.drawable.texture_30;
        textureIds[30] = R.drawable.texture_31;
        textureIds[31] = R.drawable.texture_32;
        textureIds[32] = R.drawable.texture_33;
        textureIds[33] = R.drawable.texture_34;
        textureIds[34] = R.drawable.texture_35;
        textureIds[35] = R.drawable.texture_36;
        textureIds[36] = R.drawable.texture_37;
        textureIds[37] = R.drawable.texture_38;
        textureIds[38] = R.drawable.texture_39;
        textureIds[39] = R.drawable.texture_40;
        textureIds[40] = R.drawable.texture_41;
        textureIds[41] = R.drawable.texture_42;
        textureIds[42] = R.drawable.texture_43;
        textureIds[43] = R.drawable.texture_44;
        textureIds[44] = R.drawable.texture_45;
        textureIds[45] = R.drawable.texture_46;
        textureIds[46] = R.drawable.texture_47;
        textureIds[47] = R.drawable.texture_48;
        textureIds[48] = R.drawable.texture_49;
        textureIds[49] = R.drawable.texture_50;
        textureIds[50] = R.drawable.texture_51;
        textureIds[51] = R.drawable.texture_52;
        textureIds[52] = R.drawable.texture_53;
        textureIds[53] = R.drawable.texture_54;
        textureIds[54] = R.drawable.texture_55;
        textureIds[55] = R.drawable.texture_56;
        textureIds[56] = R.drawable.texture_57;
        textureIds[57] = R.drawable.texture_58;
        textureIds[58] = R.drawable.texture_59;
        textureIds[59] = R.drawable.texture_60;
        textureIds[60] = R.drawable.texture_61;
        textureIds[61] = R.drawable.texture_62;
        textureIds[62] = R.drawable.texture_63;
        textureIds[63] = R.drawable.texture_64;
        textureIds[64] = R.drawable.texture_65;
        textureIds[65] = R.drawable.texture_66;
        textureIds[66] = R.drawable.texture_67;
        textureIds[67] = R.drawable.texture_68;
        textureIds[68] = R.drawable.texture_69;
        textureIds[69] = R.drawable.texture_70;
        textureIds[70] = R.drawable.texture_71;
        textureIds[71] = R.drawable.texture_72;
        textureIds[72] = R.drawable.texture_73;
        textureIds[73] = R.drawable.texture_74;
        textureIds[74] = R.drawable.texture_75;
        textureIds[75] = R.drawable.texture_76;
        textureIds[76] = R.drawable.texture_77;
        textureIds[77] = R.drawable.texture_78;
        textureIds[78] = R.drawable.texture_79;
        textureIds[79] = R.drawable.texture_80;
        textureIds[80] = R.drawable.texture_81;
        textureIds[81] = R.drawable.texture_82;
        textureIds[82] = R.drawable.texture_83;
        textureIds[83] = R.drawable.texture_84;
        textureIds[84] = R.drawable.texture_85;
        textureIds[85] = R.drawable.texture_86;
        textureIds[86] = R.drawable.texture_87;
        textureIds[87] = R.drawable.texture_88;
        textureIds[88] = R.drawable.texture_89;
        textureIds[89] = R.drawable.texture_90;
        textureIds[90] = R.drawable.texture_91;
        textureIds[91] = R.drawable.texture_92;
        textureIds[92] = R.drawable.texture_93;
        textureIds[93] = R.drawable.texture_94;
        textureIds[94] = R.drawable.texture_95;
        textureIds[95] = R.drawable.texture_96;
        textureIds[96] = R.drawable.texture_97;
        textureIds[97] = R.drawable.texture_98;
        textureIds[98] = R.drawable.texture_99;

        // Filled in the same order as textureIds, so a texture and its icon share one index.
        iconTextureIds = new int[99];
        iconTextureIds[0] = R.drawable.icon_texture_1;
        iconTextureIds[1] = R.drawable.icon_texture_2;
        iconTextureIds[2] = R.drawable.icon_texture_3;
        iconTextureIds[3] = R.drawable.icon_texture_4;
        iconTextureIds[4] = R.drawable.icon_texture_5;
        iconTextureIds[5] = R.drawable.icon_texture_6;
        iconTextureIds[6] = R.drawable.icon_texture_7;
        iconTextureIds[7] = R.drawable.icon_texture_8;
        iconTextureIds[8] = R.drawable.icon_texture_9;
        iconTextureIds[9] = R.drawable.icon_texture_10;
        iconTextureIds[10] = R.drawable.icon_texture_11;
        iconTextureIds[11] = R.drawable.icon_texture_12;
        iconTextureIds[12] = R.drawable.icon_texture_13;
        iconTextureIds[13] = R.drawable.icon_texture_14;
        iconTextureIds[14] = R.drawable.icon_texture_15;
        iconTextureIds[15] = R.drawable.icon_texture_16;
        iconTextureIds[16] = R.drawable.icon_texture_17;
        iconTextureIds[17] = R.drawable.icon_texture_18;
        iconTextureIds[18] = R.drawable.icon_texture_19;
        iconTextureIds[19] = R.drawable.icon_texture_20;
        iconTextureIds[20] = R.drawable.icon_texture_21;
        iconTextureIds[21] = R.drawable.icon_texture_22;
        iconTextureIds[22] = R.drawable.icon_texture_23;
        iconTextureIds[23] = R.drawable.icon_texture_24;
        iconTextureIds[24] = R.drawable.icon_texture_25;
        iconTextureIds[25] = R.drawable.icon_texture_26;
        iconTextureIds[26] = R.drawable.icon_texture_27;
        iconTextureIds[27] = R.drawable.icon_texture_28;
        iconTextureIds[28] = R.drawable.icon_texture_29;
        iconTextureIds[29] = R.drawable.icon_texture_30;
        iconTextureIds[30] = R.drawable.icon_texture_31;
        iconTextureIds[31] = R.drawable.icon_texture_32;
        iconTextureIds[32] = R.drawable.icon_texture_33;
        iconTextureIds[33] = R.drawable.icon_texture_34;
        iconTextureIds[34] = R.drawable.icon_texture_35;
        iconTextureIds[35] = R.drawable.icon_texture_36;
        iconTextureIds[36] = R.drawable.icon_texture_37;
        iconTextureIds[37] = R.drawable.icon_texture_38;
        iconTextureIds[38] = R.drawable.icon_texture_39;
        iconTextureIds[39] = R.drawable.icon_texture_40;
        iconTextureIds[40] = R.drawable.icon_texture_41;
        iconTextureIds[41] = R.drawable.icon_texture_42;
        iconTextureIds[42] = R.drawable.icon_texture_43;
        iconTextureIds[43] = R.drawable.icon_texture_44;
        iconTextureIds[44] = R.drawable.icon_texture_45;
        iconTextureIds[45] = R.drawable.icon_texture_46;
        iconTextureIds[46] = R.drawable.icon_texture_47;
        iconTextureIds[47] = R.drawable.icon_texture_48;
        iconTextureIds[48] = R.drawable.icon_texture_49;
        iconTextureIds[49] = R.drawable.icon_texture_50;
        iconTextureIds[50] = R.drawable.icon_texture_51;
        iconTextureIds[51] = R.drawable.icon_texture_52;
        iconTextureIds[52] = R.drawable.icon_texture_53;
        iconTextureIds[53] = R.drawable.icon_texture_54;
        iconTextureIds[54] = R.drawable.icon_texture_55;
        iconTextureIds[55] = R.drawable.icon_texture_56;
        iconTextureIds[56] = R.drawable.icon_texture_57;
        iconTextureIds[57] = R.drawable.icon_texture_58;
        iconTextureIds[58] = R.drawable.icon_texture_59;
        iconTextureIds[59] = R.drawable.icon_texture_60;
        iconTextureIds[60] = R.drawable.icon_texture_61;
        iconTextureIds[61] = R.drawable.icon_texture_62;
        iconTextureIds[62] = R.drawable.icon_texture_63;
        iconTextureIds[63] = R.drawable.icon_texture_64;
        iconTextureIds[64] = R.drawable.icon_texture_65;
        iconTextureIds[65] = R.drawable.icon_texture_66;
        iconTextureIds[66] = R.drawable.icon_texture_67;
        iconTextureIds[67] = R.drawable.icon_texture_68;
        iconTextureIds[68] = R.drawable.icon_texture_69;
        iconTextureIds[69] = R.drawable.icon_texture_70;
        iconTextureIds[70] = R.drawable.icon_texture_71;
        iconTextureIds[71] = R.drawable.icon_texture_72;
        iconTextureIds[72] = R.drawable.icon_texture_73;
        iconTextureIds[73] = R.drawable.icon_texture_74;
        iconTextureIds[74] = R.drawable.icon_texture_75;
        iconTextureIds[75] = R.drawable.icon_texture_76;
        iconTextureIds[76] = R.drawable.icon_texture_77;
        iconTextureIds[77] = R.drawable.icon_texture_78;
        iconTextureIds[78] = R.drawable.icon_texture_79;
        iconTextureIds[79] = R.drawable.icon_texture_80;
        iconTextureIds[80] = R.drawable.icon_texture_81;
        iconTextureIds[81] = R.drawable.icon_texture_82;
        iconTextureIds[82] = R.drawable.icon_texture_83;
        iconTextureIds[83] = R.drawable.icon_texture_84;
        iconTextureIds[84] = R.drawable.icon_texture_85;
        iconTextureIds[85] = R.drawable.icon_texture_86;
        iconTextureIds[86] = R.drawable.icon_texture_87;
        iconTextureIds[87] = R.drawable.icon_texture_88;
        iconTextureIds[88] = R.drawable.icon_texture_89;
        iconTextureIds[89] = R.drawable.icon_texture_90;
        iconTextureIds[90] = R.drawable.icon_texture_91;
        iconTextureIds[91] = R.drawable.icon_texture_92;
        iconTextureIds[92] = R.drawable.icon_texture_93;
        iconTextureIds[93] = R.drawable.icon_texture_94;
        iconTextureIds[94] = R.drawable.icon_texture_95;
        iconTextureIds[95] = R.drawable.icon_texture_96;
        iconTextureIds[96] = R.drawable.icon_texture_97;
        iconTextureIds[97] = R.drawable.icon_texture_98;
        iconTextureIds[98] = R.drawable.icon_texture_99;
    }

    /**
     * Shows a toast only when given an Activity that is not finishing. Any other Context, such as
     * an application context, makes the call return silently.
     */
    public void showToast(Context activityContext, String msg, int duration){

        if (activityContext.getApplicationContext() == null) return;

        if (!(activityContext instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) activityContext;

        if (activity.isFinishing()) {
            return;
        }

        // Posting through runOnUiThread lets this method be called from a background thread; on
        // the UI thread the runnable runs at once.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // The toast uses the application context, so it is not bound to the activity's
                    // window. Failures while showing it are printed and ignored.
                    Toast.makeText(activityContext.getApplicationContext(), msg, duration).show();
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

}
