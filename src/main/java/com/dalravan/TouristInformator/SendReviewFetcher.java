/*
 * Posts a user review to a SOAP service and then uploads the review's photos one at a time. The
 * constructor builds a SOAP 1.1 envelope with the review fields once. sendReview sends that
 * envelope and reads the first property of the reply as the new comment id. For each image path in
 * ShowUnitate's uploadedImagesArray, it then sends a separate request carrying that id and the
 * image as JPEG Base64 from ImageToBase64. The outcome is reported through ErrorMessage, which
 * callers read with getErrorMessage after sendReview returns.
 */
package com.dalravan.TouristInformator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SendReviewFetcher {
	
	 /**
	  * Built once in the constructor and reused by sendReview; after a call its bodyIn holds the
	  * server's reply.
	  */
	 private final SoapSerializationEnvelope envelope;
	 private final String NAMESPACE =  "http://soap-host.example/";
	 private final String METHOD_NAME = "internalFunctionXML"; 
	 final String SOAP_ACTION = "SQLSelectXML";
	 /**
	  * Stays null until sendReview runs. After that it is empty on success or holds a message for
	  * the user.
	  */
	 String ErrorMessage;
	 private final String URL = "http://soap-host.example/soap";
	
	
	 /**
	  * Every argument is sent as a string property of the SOAPNewUserComment request. The property
	  * keys, not the parameter names, are what the service sees, so renaming a parameter is
	  * harmless but changing a key changes the request.
	  */
	 public SendReviewFetcher(String lang, String token, String unitID, String stars, String positive, String negative, String amfostaici, String vorsarevinaici, String vorsaajungaici, String voyagetype)
	 {

         SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
         request.addProperty("function", "SOAPNewUserComment");
		 request.addProperty("lang", lang);
		 request.addProperty("token", token);
		 request.addProperty("id", unitID);
		 request.addProperty("stars", stars);
		 request.addProperty("positive", positive);
		 request.addProperty("negative", negative);
		 request.addProperty("amfostaici", amfostaici);
		 request.addProperty("vorsarevinaici", vorsarevinaici);
		 request.addProperty("vreausaajungaici", vorsaajungaici);
		 request.addProperty("voyagetype", voyagetype);

		 envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
         // Keeps ksoap2's non-.NET serialization for the request properties; the photo envelopes
         // in sendReview use the same setting.
         envelope.dotNet = false;
         envelope.setOutputSoapObject(request);
	 }
	 
	    public String getErrorMessage()
	    {
	    	return ErrorMessage;
	    }
	    
	    /**
	     * Needs ShowUnitate.getInstance() to be non-null, because it reads that activity's
	     * resources and context before touching the file. The file is decoded downsampled,
	     * compressed as JPEG and returned as Base64.
	     */
	    public String ImageToBase64(String pathOfImage)
	    {
	    	Bitmap bitmap;
	    	ByteArrayOutputStream bao;
	    	final float scale = ShowUnitate.getInstance().getResources().getDisplayMetrics().density;
	        ImageView galleryImagesView;
	        galleryImagesView = new ImageView(ShowUnitate.getInstance());
	        galleryImagesView.setBackgroundResource(R.drawable.gallery_background);
	    	
	        BitmapFactory.Options bounds = new BitmapFactory.Options();
	    	// With inJustDecodeBounds only outWidth and outHeight are filled, so the image size is
	    	// known without allocating its pixels.
	    	bounds.inJustDecodeBounds=true;
	    	BitmapFactory.decodeFile(pathOfImage, bounds);
	    	
	    	int max_size=480000;
	    	int orig_size=bounds.outWidth*bounds.outHeight;
	    	int desired_scale=1;
	    	
	    	// Raise the sample size until the decoded pixel count fits max_size
	    	while(orig_size * (1.0 / Math.pow(desired_scale, 2)) > max_size)
	    	{
	    		// Example: a 2000x1500 image has 3,000,000 pixels. At scale 2 it has 750,000
	    		// pixels, still above 480,000; at scale 3 it has about 333,333, so 3 is used.
	    		desired_scale ++;
	    	}
	    	
	    	BitmapFactory.Options Options=new BitmapFactory.Options();
	    	Options.inSampleSize=desired_scale;
	    			
	    	// The second decode reads the pixels, with each side divided by the chosen sample
	    	// size.
	    	bitmap=BitmapFactory.decodeFile(pathOfImage, Options);
	    	bao=new ByteArrayOutputStream();
	    	// Compresses at JPEG quality 70 into the in-memory stream; the bytes are taken out
	    	// before the stream is closed.
	    	bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bao);
	    	
	    	byte[] ba = bao.toByteArray();
            
	    	try {
				bao.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	
	    	// Base64 here is the class of this package, because no other Base64 is imported.
	    	return Base64.encodeBytes(ba);
	    }
	    
	   /**
	    * Writes sBody to a file named sFileName in a Notes folder under external storage, creating
	    * the folder if needed. FileWriter replaces any existing content, and IO errors are only
	    * printed.
	    */
	   public void  generateNoteOnSD(String sFileName, String sBody) {
	        try {
	            File root = new File(Environment.getExternalStorageDirectory(), "Notes");
	            if (!root.exists()) {
	                root.mkdirs();
	            }
	            File gpxfile = new File(root, sFileName);
	           FileWriter writer = new FileWriter(gpxfile);
	           try {
	               writer.append(sBody);
	               writer.flush();
	           } finally {
	               // The finally block closes the writer even when append or flush throws.
	               writer.close();
	           }
	            
	        } catch(IOException e) {
	            e.printStackTrace();            
	        }
	   }
		 
	 /**
	  * Runs the network calls on the calling thread. It returns true when the review call yields a
	  * non-blank comment id and all photo uploads finish without throwing. Otherwise it returns
	  * false, with ErrorMessage set to a message or to the exception text.
	  */
	 public  Boolean sendReview(){
		 
		 
		 HttpTransportSE httpRequest=new HttpTransportSE(URL);
			
			Boolean b = false;
			try
			{	
				SoapObject response;
	            // ksoap2 fills responseDump only when debug is set, and the log line below reads
	            // it.
	            httpRequest.debug=true;
				httpRequest.call(SOAP_ACTION, envelope);

				Log.d("hm",httpRequest.responseDump);
				 // If the reply body is not a SoapObject, the cast throws and the generic catch
				 // below reports it.
				 response = (SoapObject)envelope.bodyIn;

				 // The first reply property is taken as the new comment id; a blank value means
				 // the review was not stored, and no photos are sent.
				 if (!response.getProperty(0).toString().trim().equalsIgnoreCase(""))
                 {

                     // Uploads run one after another, and their replies are not checked. An
                     // exception in any upload jumps to the catch blocks, and photos already sent
                     // stay uploaded.
                     for(int i=0; i< ShowUnitate.getInstance().uploadedImagesArray.size(); i++)
                     {

                         SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                         request.addProperty("function", "SOAPSaveCommentPhoto");
                         request.addProperty("commentid", response.getProperty(0).toString().trim());
                         String base64image=ImageToBase64(ShowUnitate.getInstance().uploadedImagesArray.get(i));

                         request.addProperty("image",base64image);

                         // Each photo gets its own envelope, so the review envelope, which holds
                         // the review reply in bodyIn, is left untouched.
                         SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                         _envelope.dotNet = false;
                         _envelope.setOutputSoapObject(request);

                         HttpTransportSE httpPhoto=new HttpTransportSE(URL);
                         httpPhoto.debug=true;
                         httpPhoto.call(SOAP_ACTION, _envelope);


                     }

                     ErrorMessage="";
                 }
                 else
                 {
                      ErrorMessage="An error occured! Please try again later!";
                 }

				b=ErrorMessage.trim()=="";


			}
			catch (ConnectException e)
			{
				e.printStackTrace();
				// ConnectException is a subclass of Exception, so this catch must come before the
				// generic one to produce its own message.
				ErrorMessage="Conexiune la internet intrerupt\u0103. \u00cencearc\u0103 din nou";
				b=false;
			}
			catch (Exception e) {
				e.printStackTrace();
				ErrorMessage=e.toString();
				b=false;
			}
	 
			return b;
	 
		 }

}
