/*
 * My Agenda tab group. It starts MyAgendaScreen as its child under that id and forwards resume,
 * add-to-agenda and activity-result events to it. A static flag is cleared on create, pause and
 * destroy, so the first resume after each of those calls tabOnResume once.
 */
package com.zaldenex.app.assoc.tmar.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaldenex.app.assoc.manager.TrackUtil;
import com.zaldenex.app.assoc.tmar.activities.MyAgendaScreen;

public class TabGroupMyAgendaActivity extends TMARTabGroupActivity 
{	
	public static boolean tabGroupMyAgendaActivityClick=false;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
	    super.onCreate(savedInstanceState);
	    tabGroupMyAgendaActivityClick=false;
	    Intent i=new Intent(this,MyAgendaScreen.class);
	    startChildActivity("MyAgendaScreen", i);
	    setTrackerKeyToIntent(i,TrackUtil.Agenda);
    }
	
	@Override
    protected void onResume() {
    	super.onResume();
    	if(!tabGroupMyAgendaActivityClick){
    		
    		Activity s=getLocalActivityManager().getActivity("MyAgendaScreen");
   	        if(s!=null){
   	            MyAgendaScreen myAgenda=(MyAgendaScreen)s;
   	            myAgenda.tabOnResume();
   	    	}
    	}

    	tabGroupMyAgendaActivityClick=true;
    }

	@Override
    protected void onPause() {
    	super.onPause();
    	tabGroupMyAgendaActivityClick=false;
    }

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		tabGroupMyAgendaActivityClick=false;
	}
    /**
     * Called from the add button in TMARTabActivity. It does nothing if no MyAgendaScreen child
     * exists yet.
     */
    void AddtoAgenda(){
    	
    	Activity s=getLocalActivityManager().getActivity("MyAgendaScreen");
   	    if(s!=null){
   	        MyAgendaScreen myAgenda=(MyAgendaScreen)s;
   	        myAgenda.AddtoAgenda();
   	    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // For request code 1, a MyAgendaScreen child must already exist, because the result is
        // cast and forwarded without a null check.
        if (requestCode == 1) {     	
                Activity activity = getLocalActivityManager().getActivity("MyAgendaScreen");
                MyAgendaScreen myAgendaScreen = (MyAgendaScreen)activity;
                myAgendaScreen.renderOnActivityResult();
        }
    }
}
