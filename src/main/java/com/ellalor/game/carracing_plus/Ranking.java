/*
 * Shows a two-tab screen in which both tabs host HighScoresScreenFromServer and differ only in the
 * boolean "last_visit" extra, false for the cup tab and true for the calendar tab. The "score"
 * extra received by this activity is passed on to both tabs unchanged; Menu2CarRacing starts it
 * without that extra, so the tabs then get 0.
 */
package com.ellalor.game.carracing_plus;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.ellalor.game.HighScoresScreenFromServer;
import com.ellalor.game.R;

public class Ranking extends TabActivity {
    TabHost tabHost;
    private int score = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().setFlags(WindowManager.
                LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The ranking layout is set before getTabHost, because a TabActivity finds its TabHost
        // inside the content view.
        setContentView(R.layout.ranking);
        
        score = getIntent().getIntExtra("score", 0); 
        tabHost = getTabHost();
        
        
        /*************TAB CUP *******************/
        
        TabSpec scoreRankingTab = tabHost.newTabSpec("Score Ranking");
        
        // The tab label is an empty string, so each tab is shown by its icon only.
        scoreRankingTab.setIndicator("", this.getResources().getDrawable(R.drawable.cup));
        
        
        Intent highScoreIntent = new Intent(this, HighScoresScreenFromServer.class);
        highScoreIntent.putExtra("last_visit", false);
        highScoreIntent.putExtra("score", score);
        
        scoreRankingTab.setContent(highScoreIntent);
        
        /*************TAB CALENDAR************/  
        TabSpec lastVisitTab = tabHost.newTabSpec("Last Visit");
        lastVisitTab.setIndicator("", this.getResources().getDrawable(R.drawable.calendar));
        
        Intent lastVisitDayIntent = new Intent(this, HighScoresScreenFromServer.class);
        lastVisitDayIntent.putExtra("last_visit", true);
        lastVisitDayIntent.putExtra("score", score);
        
        lastVisitTab.setContent(lastVisitDayIntent);
        
        /**************ADD TABS******************/  
        
        tabHost.addTab(scoreRankingTab); 
        tabHost.addTab(lastVisitTab);      
    }
}
