/*
 * Decides at startup whether to show a three-image tutorial or go straight to the Login activity,
 * using whether tutorial.qnt can be opened as the marker. The constructor must run initVariables
 * before checkToShow, since the check uses tqfm. Each tap on the next button advances the flipper
 * until the images run out, then the checkbox choice is saved and Login starts. Every screen step
 * casts the context to an Activity.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

public class tutorial {

	private Context cont;
	private boolean showTutorialCheck;
	/**
	 * One-based index of the image currently shown in the flipper.
	 */
	private int imageCount;
	private QuintoFileManipulate tqfm;
	
	//file related commands
	final String filename="tutorial.qnt";
	private int saveFileCount; 
	final int numberOfImages=3;
	final int SaveFileRetries=5;
	
	public tutorial(Context lcont){
		cont=lcont;
		
		initVariables();
		
		checkToShow();
		if (showTutorialCheck) showTutorial(); else skipTutorial();
	}
	
	private void initVariables(){
		tqfm= new QuintoFileManipulate(cont);
		showTutorialCheck=true;
		imageCount=1;
		
		saveFileCount=0;
	}
 	
	private void showTutorial(){
		((Activity)cont).setContentView(R.layout.tutorial);
		ImageButton ibNext = (ImageButton) ((Activity)cont).findViewById(R.id.ibNext);
        ibNext.setOnClickListener(ibNextListener);
        CheckBox cbnomoreTut = (CheckBox) ((Activity)cont).findViewById(R.id.cbnomoreTut);
        cbnomoreTut.setOnCheckedChangeListener(cbnomoreTutListener);
        
	}
	
	/**
	 * finish() closes the tutorial activity, so Back from Login does not return here.
	 */
	private void skipTutorial(){
		Intent i = new Intent(cont, Login.class);
		((Activity)cont).startActivity(i);
		((Activity)cont).finish();
	}
	
	View.OnClickListener ibNextListener = new View.OnClickListener() {

        public void onClick(View v) {
        
        	// Starting at 1, the first two taps show images 2 and 3; the third tap makes it 4,
        	// which is more than numberOfImages, so it saves and leaves.
        	imageCount++;
        	if(imageCount>numberOfImages){
        		//save 
        		saveUserChoice();
        		//skip tutorial
        		skipTutorial();
        	}else{
        		//move to next image
        		ViewFlipper vfl= (ViewFlipper) ((Activity)cont).findViewById(R.id.viewFlipper1);
        		vfl.setOutAnimation(AnimationUtils.loadAnimation(vfl.getContext(),android.R.anim.fade_out));
        		vfl.setInAnimation(AnimationUtils.loadAnimation(vfl.getContext(),android.R.anim.fade_in));
        		vfl.showNext();
        	}
        }
	};
	
    CompoundButton.OnCheckedChangeListener cbnomoreTutListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking the box means "don't show again", so the flag becomes false and
			// saveUserChoice writes the marker.
			showTutorialCheck=!isChecked;
		}
	};
  
	private void checkToShow(){
		try{
			// If the file opens, the marker was written on an earlier run, so the tutorial is
			// skipped; the input is closed right after the check.
			if(tqfm.quintoFileOpen(filename)){
				showTutorialCheck=false;
				tqfm.quintoFileInputClose(filename);	
			}else{
				showTutorialCheck=true;
			}
				
		}catch(Exception e){showTutorialCheck=true;}
	}
	
	private void saveUserChoice(){
		// Nothing is written when the box is unchecked, so the file stays absent and the tutorial
		// appears again next launch.
		if(showTutorialCheck==false){
			if(tqfm.quintoFileCreate(filename, Context.MODE_PRIVATE)){
				tqfm.quintoFileWrite(filename, "false");
				tqfm.quintoFileOutputClose(filename);
			}else{
				// Each failed create retries by recursion; the counter stops this after five
				// attempts in total, and then the choice is silently not saved.
				saveFileCount++;
				if(saveFileCount<SaveFileRetries){
					saveUserChoice();
				}
			}
		}
	}
}
