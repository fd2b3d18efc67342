/*
 * Turns a tap on the main image into a running simulated device: a looping sound, continuous
 * vibration and an on picture, plus a second looping sound while the proximity reading is below
 * the sensor's maximum range. Integer flags on, cerca, ayuda and interDisp are the state shared by
 * the click listeners, the sensor callback and the lifecycle methods. onPause and onDestroy
 * release both players and cancel vibration when on is 1, and onResume rebuilds and restarts them.
 * The help button swaps in the instructions picture and switches everything off, and the main
 * image ignores taps while help is shown. The interstitial ad is shown at most once, on the first
 * image tap after it has loaded.
 */
package com.solvovia.toothbrush;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity implements SensorEventListener {
	
	private int on;
	private int cerca;
	private int ayuda;
	private int interDisp;
    private ImageView imagen;
    private ImageButton imgbtn;
    private Drawable instrucciones;
    private Drawable imgOn;
    private Drawable imgOff;
    private Drawable imgquest;
    private Drawable imgcross;
    private MediaPlayer mp1;
    private MediaPlayer mp2;
    private Vibrator vib;
    private AdView adView;
    private InterstitialAd interstitial;
    
    private SensorManager sm; 
    private Sensor sProx; 
    private float rangomax; 
    
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        on = 0;
        cerca = 0;
        ayuda = 0;
        interDisp = 0;
        imagen = findViewById(R.id.imageView1);
        imgbtn = findViewById(R.id.imageButton1);
        
        this.interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        this.interstitial.loadAd(new AdRequest.Builder().build());
        
        instrucciones = getResources().getDrawable(R.drawable.instrucciones);
        imgOn = getResources().getDrawable(R.drawable.encendida);
        imgOff = getResources().getDrawable(R.drawable.apagada);
        imgquest = getResources().getDrawable(R.drawable.question);
        imgcross = getResources().getDrawable(R.drawable.close);
        
        this.sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE); 
        this.sProx = this.sm.getDefaultSensor(Sensor.TYPE_PROXIMITY); 
        // rangomax is set only when a proximity sensor exists, and onSensorChanged compares every
        // reading against it.
        if (this.sProx != null) this.rangomax = this.sProx.getMaximumRange(); 
        
        setClickListener();
        
        this.adView = findViewById(R.id.adMain);
        this.adView.loadAd(new AdRequest.Builder().build());
        
        
    }

    private void setClickListener() {
        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(ayuda == 0){
            		if(interDisp == 0 && interstitial.isLoaded()){
						interstitial.show();
						interDisp = 1;
					}
            		// vib is assigned only here, so the later uses guarded by on == 1 can rely on
            		// it, because on becomes 1 only after this line has run.
            		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            		if (on == 0) {
            			// New players are created on each switch-on because the off branch
            			// releases them, and a released MediaPlayer cannot be started again.
            			mp1 = MediaPlayer.create(MainActivity.this, R.raw.maq1);
            			mp2 = MediaPlayer.create(MainActivity.this, R.raw.maq2);
            			mp1.setLooping(true);
            			mp2.setLooping(true);
            			imagen.setImageDrawable(imgOn);
            			on = 1;
            			// The pattern waits 0 ms, vibrates 15000 ms and pauses 0 ms, and repeat
            			// index 0 loops it from the start, so the vibration is continuous until
            			// cancel().
            			long[] pattern = {0, 15000, 0};
            			vib.vibrate(pattern, 0);
            			mp1.start();
            			if (cerca == 1) {
            				mp2.start();
            			}
            				
            		} else {
               			imagen.setImageDrawable(imgOff);
            			on = 0;
            			mp1.release();
               			mp2.release();
            			vib.cancel();
            		}	
            	}
            }
        });
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(ayuda == 0){
            		ayuda = 1;
            		imgbtn.setImageDrawable(imgcross);
            		imagen.setImageDrawable(instrucciones);
            		// The players are released only when on is 1, since otherwise they are either
            		// unset or already released.
            		if (on == 1) {
            			on = 0;
            			mp1.release();
            			mp2.release();
            			vib.cancel();
            		}
            	}else{
            		ayuda = 0;
            		imgbtn.setImageDrawable(imgquest);
            		imagen.setImageDrawable(imgOff);
            	}
            }
        });
        
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {} 

	@Override
	public void onSensorChanged(SensorEvent se) { 
         // With a maximum range of 5, a reading of 0 gives cerca 1, while a reading of 5 gives
         // cerca 0.
         if (se.values[0] < this.rangomax) { 
        	 cerca = 1;
         }else {
        	 cerca = 0; 
         }
         if (on == 1) {
        	 if (cerca == 1) {
        		 mp2.start();
        	 }
        	 // The second sound is paused only while it is playing. Calling start() again later
        	 // resumes it from the point where it paused.
        	 if (cerca == 0 && mp2.isPlaying()) {
        		 mp2.pause();
        	 }
         }
	} 
	    
     @Override
     protected void onResume() { 
    	// Registra los eventos 
         this.sm.registerListener(this, this.sProx, SensorManager.SENSOR_DELAY_NORMAL); 
    	 super.onResume();
    	 // on keeps its value across a pause, so with on at 1 the players released in onPause are
    	 // recreated here.
    	 if (on == 1) {
    		mp1 = MediaPlayer.create(this, R.raw.maq1);
  			mp2 = MediaPlayer.create(this, R.raw.maq2);
  			mp1.setLooping(true);
  			mp2.setLooping(true);
    		long[] pattern = {0, 15000, 0};
			vib.vibrate(pattern, 0);
			mp1.start();
			if (cerca == 1) {
				mp2.start();
			}
    	 }
    	 this.adView.resume();
         
     } 

     @Override
     protected void onPause() { 
    	 	this.adView.pause();
            super.onPause(); 
            // Unregistering stops sensor callbacks while paused, which prevents them from calling
            // mp2 after it has been released. onResume registers the listener again.
            this.sm.unregisterListener(this);
            if (on == 1) {
    			mp1.release();
      			mp2.release();
    			vib.cancel();
    		}	
     } 

     @Override
     protected void onDestroy() { 
            this.sm.unregisterListener(this); 
            if (on == 1) {
    			mp1.release();
      			mp2.release();
    			vib.cancel();
    		}	
            this.adView.destroy();
            super.onDestroy(); 
     } 
 
}
