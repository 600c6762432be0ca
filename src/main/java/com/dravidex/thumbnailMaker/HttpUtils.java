package com.dravidex.thumbnailMaker;

import android.util.Log;

import h9.a0_2;
import h9.d0_2;
import h9.e_2;
import h9.u_2;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpUtils
{
  public static String decryptAes ( String message, String key )
  {
    byte[] encrypted = null;
    try
    {
      Key aesKey = new SecretKeySpec( key.getBytes(), "AES" );
      Cipher cipher = Cipher.getInstance( "AES/ECB/PKCS5Padding" );
      cipher.init( Cipher.DECRYPT_MODE, aesKey );
      encrypted = cipher.doFinal( w9.a_2.a( message.getBytes() ) );
    }
    catch ( Exception e )
    {
      System.out.println( e.toString() );
    }
    return new String( encrypted );
  }

  public static JSONObject fetchJson( String url )
  {
    String result = "";
    try
    {
      a0_2 client = new a0_2();
      d0_2 request = new d0_2.a_2().j( url ).b();
      result = client.b( request ).a().a().D().toString();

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
      a0_2 client = new a0_2();
      u_2 form = new u_2.a_2().a( "language", ThumbnailMakerActivity.currentLanguage ).a( "pk", pk ).b();
      Log.v( "current_language", ThumbnailMakerActivity.currentLanguage );
      d0_2 request = new d0_2.a_2().j( url ).g( form ).b();
      result = client.b( post ? new d0_2.a_2().j( url ).g( form ).c( e_2.n ).b() : request ).a().a().D().toString();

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
