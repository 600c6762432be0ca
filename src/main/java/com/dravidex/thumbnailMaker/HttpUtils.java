/*
 * Static helpers that fetch a URL body with OkHttp and parse it into a JSONObject, optionally
 * posting the current language and a pk value and AES-decrypting the body first. Request and parse
 * errors are logged and leave null as the result; execute() blocks, so callers must stay off the
 * main thread.
 */
package com.dravidex.thumbnailMaker;

import android.util.Base64;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.CacheControl;
import okhttp3.FormBody;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpUtils
{
  public static String decryptAes ( String message, String key )
  {
    byte[] decrypted = null;
    try
    {
      // The key's bytes are used as they are, so there must be 16, 24 or 32 of them; otherwise
      // init throws and null is returned.
      Key aesKey = new SecretKeySpec( key.getBytes(), "AES" );
      Cipher cipher = Cipher.getInstance( "AES/ECB/PKCS5Padding" );
      cipher.init( Cipher.DECRYPT_MODE, aesKey );
      decrypted = cipher.doFinal( Base64.decode( message.getBytes(), Base64.DEFAULT ) );
    }
    catch ( Exception e )
    {
      System.out.println( e.toString() );
    }
    return decrypted == null ? null : new String( decrypted );
  }

  public static JSONObject fetchJson( String url )
  {
    String result = "";
    try
    {
      OkHttpClient client = new OkHttpClient();
      Request request = new Request.Builder().url( url ).build();
      // If execute or reading the body throws, result keeps its initial value and the parse below
      // still runs.
      result = client.newCall( request ).execute().body().string();

    }
    catch( Exception e )
    {
      Log.e( "log_tag", "Error in http connection " + e.toString() );
    }

    JSONObject json = null;
    try
    {
      json = new JSONObject( result );
    }
    catch ( JSONException e )
    {
      Log.e( "log_tag", "Error parsing data " + e.toString() );
    }

    return json;
  }

  public static JSONObject fetchJsonWithLanguage( String url, boolean decrypt, String key, boolean post, String pk )
  {
    String result = "";
    try
    {
      OkHttpClient client = new OkHttpClient();
      FormBody form = new FormBody.Builder().add( "language", ThumbnailMakerActivity.currentLanguage ).add( "pk", pk ).build();
      Log.v( "current_language", ThumbnailMakerActivity.currentLanguage );
      Request request = new Request.Builder().url( url ).post( form ).build();
      // Both choices send the form as a POST; the post flag only adds FORCE_NETWORK so the answer
      // skips OkHttp's cache.
      result = client.newCall( post ? new Request.Builder().url( url ).post( form ).cacheControl( CacheControl.FORCE_NETWORK ).build() : request ).execute().body().string();

      // Decryption follows the same key rules as decryptAes, which yields null on failure.
      if( decrypt ) result = decryptAes( result, key );

    }
    catch( Exception e )
    {
      Log.e( "log_tag", "Error in http connection " + e.toString() );
    }

    JSONObject json = null;
    try
    {
      json = new JSONObject( result );
    }
    catch ( JSONException e )
    {
      Log.e( "log_tag", "Error parsing data " + e.toString() );
    }

    return json;
  }
}
