/*
 * Lazily created single instance that loads two music tracks once. setCurrentMusic stops the
 * previously selected track. Screens then play, stop or change the volume through getCurrentMusic.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public class MusicPlayer {

	static MusicPlayer instance;
	
	public Music musicBobber;
	public Music musicGame;
	Music currentMusic;
	
	
    private MusicPlayer () {
    	musicBobber = Gdx.audio.newMusic(Gdx.files.internal("BobberLoop.ogg"));    	
    	musicGame = Gdx.audio.newMusic(Gdx.files.internal("background.ogg"));
    }
    
    public static MusicPlayer getInstance() {
    	if(instance==null)
    		instance = new MusicPlayer();
    	
    	return instance;    	
    }
    
    public void setCurrentMusic(Music m)
    {
    	if(currentMusic!=null)
    		currentMusic.stop();
    	currentMusic = m;
    }
    
    public Music getCurrentMusic()
    {
    	return currentMusic;
    }
		
}
