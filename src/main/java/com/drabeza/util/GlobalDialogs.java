/*
 * Shows a "Song details" alert with title, codec, sampling rate and bit rate for a track, from one
 * of three sources: a DIDLObject whose file path comes from ContentTree, the DIDLObject held by
 * the PlaybackHelper of the renderer at an IP, or the rates a SceneObject already carries. The
 * first two read the rates from the local file through getSampleRate and getBitRate, which are
 * instance methods, so each static entry point creates an instance. In all three, any exception
 * while building the dialog is caught and ignored, so no dialog appears.
 */
package com.drabeza.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.drabeza.LibreApplication;
import com.drabeza.R;
import com.drabeza.SceneObject;
import com.drabeza.app.dlna.dmc.server.ContentTree;
import com.drabeza.app.dlna.dmc.utility.PlaybackHelper;
import com.drabeza.app.dlna.dmc.utility.UpnpDeviceManager;

import java.io.IOException;
import java.text.DecimalFormat;

import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.support.model.DIDLObject;

public class GlobalDialogs {
    public static void showDetails(Context context, DIDLObject object)
    {
    	try
    	{
        	String filePath;
        	// Ids containing "2-6" have their first 11 characters dropped before the ContentTree
        	// lookup; other ids are looked up whole. An id shorter than 11 characters throws here,
        	// and no dialog appears.
        	if(object.getId().contains("2-6"))
        	 {
        		 filePath = ContentTree.getNode(object.getId().substring(11)).getFullPath();
        	 }
        	 else
        	 {
        		 filePath = ContentTree.getNode(object.getId()).getFullPath();
        	 }
        	 // get the file type
		     String type = null;
		     // The codec shown is the text after the last dot of the path, e.g. "/music/a.flac"
		     // gives "flac"; with no dot, type stays null and the dialog prints "null".
		     int i = filePath.lastIndexOf(".");
		      if (i != -1) 
		      {                    
	              type = filePath.substring( i+1 );
		      }
		     LibreLogger.d(context, " info clicked : filepath is "+type);
		     GlobalDialogs gdlg = new GlobalDialogs();
		     AlertDialog.Builder alert = new AlertDialog.Builder(context);
		   	 alert.setTitle("Song details").setMessage("Song Name  :  "+object.getTitle()+"\nCodec type  :  "+type+"\nSampling rate   :  "+gdlg.getSampleRate(filePath)+" kHz\nBit rate        :  "+gdlg.getBitRate(filePath)+" kbps\n" )
		   	 
			       .setPositiveButton(context.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int which) {
		          dialog.cancel();
		          }
		        })  ;
		   		AlertDialog alertDialog = alert.create();
		   		alertDialog.show();
    	 }
    	catch(Exception e)
    	{
    	}
	      
    }
    public static void showDetails(Context context, String ip)
    {
    	GlobalDialogs globaldlg = new GlobalDialogs();
    	try{
    		// getPlaybackHelper returns null when the IP has no known renderer or its helper has
    		// no DMS helper; the next line then throws and the catch below leaves the dialog
    		// unshown.
    		PlaybackHelper playbackHelper = globaldlg.getPlaybackHelper (ip);
    		 DIDLObject selectedItem = playbackHelper.getPresentDIDLObject();
    		 String filePath = ContentTree.getNode(selectedItem.getId()).getFullPath();
    		 // get the file type
    		     String type = null;
    		     int i = filePath.lastIndexOf(".");
    		      if (i != -1) 
    		      {                    
    	              type = filePath.substring( i+1 );
    		      }
    		      long bitRate = selectedItem.getFirstResource().getBitrate() == null ? 0 : selectedItem.getFirstResource().getBitrate()/1000;
    		    	  
    		    LibreLogger.d(context, " info clicked : filepath is "+type);
    		    AlertDialog.Builder alert = new AlertDialog.Builder(context);
    		   	 alert.setTitle("Song details").setMessage("Song Name  :  "+selectedItem.getTitle()+"\nCodec type  :  "+type+"\nSampling rate   :  "+globaldlg.getSampleRate(filePath)+" kHz\nBit rate        :  "+globaldlg.getBitRate(filePath)+" kbps\n" )
    		   	 
    			       .setPositiveButton(context.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
    		           @Override
    		           public void onClick(DialogInterface dialog, int which) {
    		          dialog.cancel();
    		          }
    		        })  ;
    		   		AlertDialog alertDialog = alert.create();
    		   		alertDialog.show();
    	}
    	catch(Exception e){
    		
    	}
    	
    }
    
    public static void showDetails(Context context, SceneObject sceneobject, String ip)
    {
    	GlobalDialogs globaldlg = new GlobalDialogs();
    	try{
    		int bitRate = 0;
    		// The bit rate string is taken as bits per second and integer-divided to kbps, e.g.
    		// "320000" gives 320; a null or empty string leaves 0, and a non-numeric one throws,
    		// so no dialog appears.
    		if(null != sceneobject.getBitrate()&& !sceneobject.getBitrate().isEmpty())
    		{
    			bitRate = Integer.valueOf(sceneobject.getBitrate());
    			if(bitRate>0)
    				bitRate=bitRate/1000;
    		}
    		float sampleRate = 0;
    		if(null != sceneobject.getSampleRate()&& !sceneobject.getSampleRate().isEmpty())
    		{
    			// The int parsed from the string widens to float, so the division keeps fractions:
    			// "44100" gives 44.1 kHz.
    			sampleRate = Integer.valueOf(sceneobject.getSampleRate());
    			if(sampleRate>0)
    				sampleRate=sampleRate/1000;
    		}
    		String sampleRateStr = "KHz";
    		String bitRateStr = "Kbps";
    		// For a positive value, sampleRate % 1000 differs from sampleRate only when it is at
    		// least 1000 kHz, so such rates switch to MHz, e.g. "2822400" gives 2822.4 kHz, then
    		// 2.8224 MHz.
    		if(sampleRate > 0 && sampleRate % 1000 != sampleRate){
    			LibreLogger.d(context,"DSD song, show in mega units");
    			sampleRate = sampleRate/1000;
    			sampleRateStr="MHz";
    		}
    		// Always four decimals, e.g. 44.1 prints "44.1000"; the # integer part drops a lone
    		// zero, so 0 prints ".0000".
    		DecimalFormat df = new DecimalFormat("#.0000");
    		AlertDialog.Builder alert = new AlertDialog.Builder(context);
    		alert.setTitle("Song details").setMessage("Song Name  :  "+sceneobject.getTrackName()+"\nCodec type  :  "+sceneobject.getMime()+"\nSampling rate   :  "+df.format(sampleRate)+" "+sampleRateStr+"\nBit rate        :  "+bitRate+" "+bitRateStr+"\n" )

				       .setPositiveButton(context.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int which) {
			          dialog.cancel();
			          }
			        })  ;
			   		AlertDialog alertDialog = alert.create();
			   		alertDialog.show();
	   }catch(Exception e){

   	}	
    }
    
    /**
     * Maps the IP to a renderer through UpnpDeviceManager, then uses that device's UDN string as
     * the key into LibreApplication.PLAYBACK_HELPER_MAP; an entry is returned only if its
     * getDmsHelper() is non-null, otherwise null.
     */
    public PlaybackHelper getPlaybackHelper(String ip){
      	RemoteDevice rd = UpnpDeviceManager.getInstance().getRemoteDMRDeviceByIp(ip);
      	if(null != rd)
      	{
      		String UDN = rd.getIdentity().getUdn().toString();
      		if ((LibreApplication.PLAYBACK_HELPER_MAP.get(UDN) != null)
      				&& (LibreApplication.PLAYBACK_HELPER_MAP
      						.get(UDN).getDmsHelper() != null)) {
      			return LibreApplication.PLAYBACK_HELPER_MAP.get(UDN);
      		}
      	}
    	return null;
    }
    
    /**
     * Reads KEY_SAMPLE_RATE from track 0 of the file through MediaExtractor and converts Hz to
     * kHz, e.g. 44100 gives 44.1; an IOException from opening the file yields 0, and the finally
     * block releases the extractor on every path.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private float getSampleRate(String filepath)
    {
    
    	MediaExtractor mex = new MediaExtractor();
    	float sampleRate = 0;
    	try {
    		mex.setDataSource(filepath);
    		MediaFormat mf = mex.getTrackFormat(0);
    		int srate = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    		Log.d("GlobalDialogs "," info clicked  "+srate);
    		sampleRate=(float)srate/(float)1000;
    		} catch (IOException e) {
    		e.printStackTrace();
    		} finally {
    		mex.release();
    		}
    		return sampleRate;

    }
	 /**
	  * Reads the container's bit rate in bits per second through MediaMetadataRetriever and
	  * integer-divides it to kbps, e.g. "128000" gives 128; a missing or non-numeric value throws
	  * inside the try and yields 0, and the retriever is released either way.
	  */
	 private int getBitRate(String filepath){  
		  MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();  
		  try{  
		   mediaMetadataRetriever.setDataSource(filepath);  
		   String stringbitrate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);  
		   Log.d("GlobalDialogs", "bitrate is "+stringbitrate);
		   int bitrate = Integer.valueOf(stringbitrate);  
		   bitrate = bitrate/1000;  
		   return bitrate;  
		  }catch (Exception ex){}  
		  finally { try { mediaMetadataRetriever.release(); } catch (Exception ex) {} }
		  return 0;  
		 }  
}
