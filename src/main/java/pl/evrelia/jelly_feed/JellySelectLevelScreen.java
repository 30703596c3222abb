/*
 * Shows a horizontally scrolling carousel of 40 level thumbnails, lets the player pick or unlock a
 * level, and animates the screen in and out before handing control to the game or the main menu.
 * Each frame, render(delta) calls update, which runs step() at a fixed rate, then draws. step
 * eases or tracks levelOffset, turns it into currentLevelIndex and lays out every button. Touch
 * handlers set down, levelOffset, nextState and state, which step reads. Choosing a level or
 * exiting enters STATE_OUTRO. After OUTRO_COUNT steps, step asks the game to switch screens.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Matrix4;

import java.util.Random;
import java.util.Vector;

import pl.evrelia.jelly_feed.levels.Level;

// Level selection screen
public class JellySelectLevelScreen extends BaseJellyScreen {

	/**
	 * Fixed logic step of about one sixtieth of a second; update runs step() once for each
	 * interval of elapsed time.
	 */
	private static final float	LOGIC_UPDATE_INTERVAL		= 0.01667f;
	
	/**
	 * STATE_INTRO raises alpha from 0 to 1, STATE_INTRO_BUTTONS holds alpha at 1, and STATE_OUTRO
	 * lowers it back to 0 before switching screens.
	 */
	enum STATE {STATE_INTRO,STATE_INTRO_BUTTONS,STATE_OUTRO}
	
	public static final int MAIN_MENU 				= 0;
	public static final int GAME     			 	= 1;
	/**
	 * Number of step() calls the intro lasts; at the fixed rate, 200 steps is roughly 3.3 seconds.
	 */
	public static final long INTRO_COUNT   			= 200;
	public static final long OUTRO_COUNT   			= 200;
	/**
	 * Steps since the last switchToState, which resets it to 0; intro and outro derive alpha from
	 * it.
	 */
	int counter;
	STATE	state  							=  STATE.STATE_INTRO;
	/**
	 * Overall animation progress from 0 to 1; alphaFromTo slices it into windows so that elements
	 * appear one after another.
	 */
	float 	alpha;

	/** images **/
	private MySprite	frameSmall;
	private MySprite	frame, levelFrame;

	private MySprite	exit,lock;
	
	BacteriaButton		exitButton;
	
	private Vector<BacteriaButton> buttons;
    
	MusicPlayer 		music;
	public static final float WIDTH_ASPECT =   4.0f / 3.0f;
    BitmapFont font;
    GlyphLayout glyphLayout = new GlyphLayout();
    GlyphLayout glyphLayoutLevelName = new GlyphLayout();
    float 	timeSum ;
    /**
     * Accumulated during intro and outro and passed, with the carousel position, to the particle
     * scroll offset in render.
     */
    float scrollOffset;
    
    /**
     * Index of the centred level, kept within 0..39 by the bounds checks in step.
     */
    int currentLevelIndex;
    /**
     * Horizontal shift of the carousel in game units; at rest it equals
     * -currentLevelIndex*BUTTON_SPACING, so index 3 gives -1.2.
     */
    float levelOffset;
    /**
     * True from a press that starts a drag until its release; while true, step follows the finger
     * instead of easing.
     */
    boolean down;
    /**
     * startX is the press position minus levelOffset, so a drag continues from the current
     * carousel position; touchStartX separates taps from drags; levelOffsetY is the vertical
     * slide-in amount.
     */
    float startX,touchStartX,levelOffsetY;
    float 	mouseLocationX = 0.0f, mouseLocationY = 0.0f;
    float mouseX,mouseY;
    Random random = new Random();
	Level currentLevel;
	/**
	 * Horizontal distance between neighbouring thumbnails in game units.
	 */
	private static final float BUTTON_SPACING = 0.4f;
	private MySprite reset;
	boolean cameFromGame;
	Sounds sounds;
	
	public JellySelectLevelScreen (JellyFeedGame game, SaverInterface saver,BaseJellyScreen baseScreen) {
		super(game,baseScreen);
		Gdx.app.log("JellySelectLevelScreen", "Attached");				
		
		// Only a JellyScreen predecessor counts as returning from a game, and only then is the
		// unlock offer below made.
		cameFromGame = baseScreen instanceof JellyScreen;
		
		System.out.println("AAA from game "+cameFromGame+"   "+baseScreen);
		
		// music
		music = MusicPlayer.getInstance();
		// setCurrentMusic stops the previously selected track before switching.
		music.setCurrentMusic(music.musicBobber); 
		Gdx.input.setInputProcessor(this);

	    // frame for game
	    frameSmall = new MySprite("menu_bacteria_frame_small.png",.128f,.128f);
	    lock = new MySprite("lock.png",.128f,.128f);
	    frame = new MySprite("menu_bacteria_frame.png",.512f,.512f);	    

	    exit = new MySprite("menu_back.png",.032f,.032f);
	    

	    levelFrame = new MySprite("rectframe.png",.256f,.21f);
	    
	    exitButton = new BacteriaButton(0.08f, 0.5f, frameSmall, exit, 1.0f);
		Level.load(saver, null);

		currentLevelIndex = Settings.getInstance().getLevelIndex();
		
		buttons = new Vector<BacteriaButton>();
		// One button per level; the count of 40 matches the 39 and 0 bounds in step and the unlock
		// checks. A lock overlay marks locked levels, and later code tests hasAdditionalSprite to
		// decide whether a level is locked.
		for(int i=0;i<40;i++) {
			buttons.add(new BacteriaButton(convertWidth2GameUnits(i*0.2f), 0.5f, levelFrame, new MySprite ("thumb_"+(i)+".png",.171f,.128f), 1.0f));
			buttons.get(buttons.size()-1).setRotationDisabled(true);
			if(Settings.getInstance().isLevelLocked(i)) {
				buttons.get(buttons.size()-1).setAdditionalSprite(lock);
			}
		}
		sounds = Sounds.getInstance();

		// The track starts silent; the intro raises its volume together with alpha.
		music.getCurrentMusic().setVolume(0.0f);
		
		// The font must exist before loadTextForLevel measures the level name with it.
		regenerateFont();
		loadTextForLevel();
		// Starts the carousel at its resting position for the saved level, so it does not slide
		// into place on opening.
		levelOffset=-currentLevelIndex*BUTTON_SPACING;
		
		restart(false);
		
		// after returning from a game, offer to unlock the next level
		try {
			if(cameFromGame) {
				// Only indices 4..38 qualify, so levelToUnlock falls in 5..39 and always names an
				// existing button.
				if(currentLevelIndex>3 && currentLevelIndex<39) {
					final int levelToUnlock = currentLevelIndex+1;
					if(Settings.getInstance().isLevelLocked(levelToUnlock)){
						// Accepting starts a reward video. Its onReward callback unlocks the
						// level, makes it the saved level and removes the lock overlay. The reject
						// callback only reports the cancellation.
						super.showDialog("Do you want to unlock next level?", new Runnable() {						
							@Override
							public void run() {
								System.out.println("accept");
								game.sendEvent(AnalyticsProvider.ACTION,AnalyticsProvider.LEVEL_UNLOCK_CONFIRM,levelToUnlock);
								
								game.showRewardVideoAd(new RewardAdListener() {
									
									@Override
									public void onReward() {
										try {
											Settings.getInstance().setLevelLocked(levelToUnlock, false);
											Settings.getInstance().setLevelIndex(levelToUnlock);
											buttons.get(levelToUnlock).setAdditionalSprite(null);
											
											sounds.playRandomBounceSound();
											game.sendEvent(AnalyticsProvider.STATE,AnalyticsProvider.LEVEL_UNLOCKED_FROM_REWARD);
											// The follow-up dialog is queued with postRunnable, so
											// it opens on the libGDX render thread in a later
											// frame.
											Gdx.app.postRunnable(new Runnable() {
												
												@Override
												public void run() {
													JellySelectLevelScreen.super.showDialog("Level unlocked!", new Runnable() {						
														@Override
														public void run() {
															System.out.println("accept");
														}}, null);
												}
											});
	
	
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									
									@Override
									public void onError() {
										game.sendEvent(AnalyticsProvider.STATE,AnalyticsProvider.REWARD_VIDEO_NOT_AVAILABLE);
										sounds.play(Sounds.FAIL);
										Gdx.app.postRunnable(new Runnable() {
											
											@Override
											public void run() {
												JellySelectLevelScreen.super.showDialog("No Ad available, try again later!", new Runnable() {						
													@Override
													public void run() {
														System.out.println("accept");
													}}, null);												
											}
										});
									}
								});
								
								
							}
						}, new Runnable() {						
							@Override
							public void run() {
								System.out.println("reject");
								game.sendEvent(AnalyticsProvider.ACTION,AnalyticsProvider.LEVEL_UNLOCK_CANCEL,levelToUnlock);

							}
						});
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives this screen's alpha to the shared helper together with a window a..b, so each element
	 * animates in its own slice of the 0..1 timeline.
	 */
	private float alphaFromTo(float a, float b) {
		return BaseJellyScreen.alphaFromTo(alpha, a, b);
	}
	
	@Override
	public void render() {
		// levelOffset is weighted by 10 against the intro/outro scroll, so the particles drift as
		// the carousel moves.
		setParticleScrollOffset((scrollOffset+levelOffset*10)*0.005f);
		super.render();
		
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		
		// Only the x set in resize persists; y is recomputed every frame from the 0.7..0.9 alpha
		// window so that the button slides in and out.
		exitButton.set(exitButton.x, buttonPosition(alphaFromTo(0.7f, 0.9f))-0.92f);
		exitButton.render(batch,camera.viewportWidth);
		// The centred button is drawn last, so it lies on top of its enlarged neighbours.
		for(int i=0;i<buttons.size();i++) {
			if(i!=currentLevelIndex)
				buttons.get(i).render(batch,camera.viewportWidth);
		}
		buttons.get(currentLevelIndex).render(batch,camera.viewportWidth);
		
		font.setColor(1,1,1, 1.0f);
		// The copy keeps the original projection to restore before batch.end. The scaled copy lets
		// font positions be given in pixels.
		Matrix4 originalMatrix = batch.getProjectionMatrix().cpy();
		batch.setProjectionMatrix(originalMatrix.cpy().scale(1.f/Gdx.graphics.getHeight(), 1.f/Gdx.graphics.getHeight(), 1));
                   
		// The title's y blends between just above the top edge (height plus 1.1 line heights) and
		// just below it (height minus half a line), weighted by the 0.5..0.6 alpha window.
		font.draw(batch,"Select Level:",Gdx.graphics.getWidth()/2 - glyphLayout.width/2,(Gdx.graphics.getHeight()+glyphLayout.height*1.1f)*(1-logoPosition(alphaFromTo(.5f, 0.6f)))+
				(Gdx.graphics.getHeight() - glyphLayout.height/2 )*logoPosition(alphaFromTo(.5f, 0.6f)));

		// The level name rises from near the bottom during the 0.8..1.0 alpha window and is
		// centred using its measured width.
		font.draw(batch,currentLevel.name,Gdx.graphics.getWidth()/2 - glyphLayoutLevelName.width/2, glyphLayout.height*0.1f+glyphLayout.height*2.1f*logoPosition(alphaFromTo(.8f, 1.0f)));

		batch.setProjectionMatrix(originalMatrix);
		batch.end();
		
		// Dialogs are drawn after the batch ends, so they overlay everything else.
		super.renderDialog();
	}
	


	private void loadTextForLevel() {
		// Called whenever currentLevelIndex changes, so the name drawn and its measured width
		// match the centred level.
		currentLevel = new Level().load(currentLevelIndex);

		glyphLayoutLevelName.setText(font, currentLevel.name);
		System.out.println("currentLevelName "+currentLevel.name);

	}

	@Override
	protected void step() {
		super.step();
		exitButton.update();
		counter++;
		
		// Without a drag, each step covers 1/16 of the remaining distance. From 0 toward index 1
		// (target -0.4), the first step gives -0.025.
		if(!down) {
			levelOffset=(levelOffset*15-currentLevelIndex*BUTTON_SPACING)/16.0f;
		} else { // on drag
			 // While dragging, the index moves once the offset passes half a spacing beyond the
			 // current slot. At index 2 (slot 0.8), it becomes 3 when -levelOffset exceeds 1.0.
			 // Only one change happens per step, so a long drag catches up over several steps.
			 if(-levelOffset>currentLevelIndex*BUTTON_SPACING + BUTTON_SPACING/2.0f && currentLevelIndex<39) {
				 currentLevelIndex++;
				 loadTextForLevel();
				 
				
			 } else if(-levelOffset<currentLevelIndex*BUTTON_SPACING - BUTTON_SPACING/2.0f && currentLevelIndex>0) {
				 currentLevelIndex--;
				 loadTextForLevel();
			 }
		}
		
		int i=0;
		for(BacteriaButton b: buttons) {
			// buttons are laid out from the horizontal centre of the screen
			float x = WIDTH_ASPECT/2.0f + i*BUTTON_SPACING+levelOffset;
			
			// Recomputed only in intro and outro; each button's window is shifted by 0.005 per
			// index, so the buttons arrive one after another.
			if(state==STATE.STATE_INTRO || state==STATE.STATE_OUTRO) {
				levelOffsetY = buttonPosition(alphaFromTo(0.6f+i*0.005f, 0.8f+i*0.005f));
			}
				

			// The base height 0.5 plus a sine of the index scatters buttons by up to 0.15. The
			// levelOffsetY - 1 term shifts them off position until levelOffsetY reaches 1.
			b.set(x, 0.5f+(float)Math.sin(i*0.8f)*0.15f+(-1.f+levelOffsetY));
			
			// The scale bonus is (1 - distance from centre)^4, clamped at 0. A button 0.4 away
			// gets 0.6^4 ≈ 0.13, and the centred one gets 1. A 0.3 base and ±0.1 sine jitter are
			// added.
			float additionalScale = Math.abs(x - WIDTH_ASPECT/2.0f); 
			additionalScale =  Math.max(0,1.0f - additionalScale);
			additionalScale *= additionalScale;
			additionalScale *= additionalScale;
			b.setAddScale(0.3f+ additionalScale +(float)Math.sin(i*1.9)*0.1f);
			
			b.update();
			i++;
		}
		
		if(state==STATE.STATE_INTRO) {
			alpha = (float)counter/(float)INTRO_COUNT;
			// The cosine of the 0..0.4 window is 1 at the start and 0 from alpha 0.4 on, so the
			// scroll is fastest at first and then stops; exitRight flips its direction.
			scrollOffset += (float)(Math.cos(alphaFromTo(0.0f, 0.4f)*Math.PI*0.5)*(exitRight?-1.f:1.f));
			music.getCurrentMusic().setVolume(alpha);
			
			if(counter>=INTRO_COUNT) {
				switchToState(STATE.STATE_INTRO_BUTTONS);
			}
		} else if(state==STATE.STATE_OUTRO) {
			// The outro fades alpha and music from 1 to 0 before the switch chosen by nextState.
			alpha = 1.0f - (float)counter/(float)OUTRO_COUNT;
			scrollOffset += (float)(Math.cos(alphaFromTo(0.0f, 0.4f)*Math.PI*0.5)*(exitRight?-1.f:1.f));
			music.getCurrentMusic().setVolume(alpha);
			
			if(counter>=OUTRO_COUNT) {
				if(nextState==GAME) {
					game.switchToGame();
				}
				else
				if(nextState==MAIN_MENU) {
					game.switchToMenu();				
				}
			}
		} else {
			alpha = 1;
		}
	}

	/**
	 * Set in touchUp to GAME or MAIN_MENU just before entering the outro.
	 */
	int nextState;
	
	@Override
	public void update (float delta) 
	{        
	    timeSum += delta;
	    // Runs a step while any time is pending and carries the overshoot into the next frame as a
	    // negative remainder. With 0.02 s frames, the first frame runs two steps and leaves
	    // -0.01334, and the next runs one.
	    while (timeSum > 0){
	    	step();	        
	    	timeSum -= LOGIC_UPDATE_INTERVAL;
	    }
	}	
	

	private void restart(boolean keepBoard) {
	}

	@Override
	public void render (float delta) {
		update(delta);
		render();
	}

	@Override
	public void dispose () {
		// Stops the shared track; the MusicPlayer singleton still holds its Music objects.
		if(music!=null){
			music.getCurrentMusic().stop();
			music = null;
		}
		frame.dispose();
		exit.dispose();
		frameSmall.dispose();
		font.dispose();
		exitButton.dispose(); 
		for(BacteriaButton button: buttons) button.dispose();
		lock.dispose();
		super.dispose();
	}

	@Override
	public void resize (int width, int height) {
		super.resize(width, height);
		exitButton.set(convertWidth2GameUnits(.08f), 0.08f);
		
		
		
		// Font size depends on screen height, so the font and the text measurements are rebuilt on
		// every resize.
		regenerateFont();
		Gdx.app.log("GameScreen", "resize " + camera.viewportWidth + "  " + camera.viewportHeight);				
	}
	
	public static float convertWidth2Screen(double w) {
		// Adds half the viewport width beyond the 4:3 area to w. With a viewport width of 1.778,
		// the margin is about 0.222.
		return (float)((camera.viewportWidth-WIDTH_ASPECT)/2.0f+w);
	}
	
	@Override
	public void show () {
		Gdx.app.log("GameScreen", "show called");
		music.getCurrentMusic().setLooping(true);
        // Playback starts only when sound is enabled in Settings.
        if(Settings.getInstance().isSoundEnabled()) {
        	music.getCurrentMusic().play();
        }
    	game.setScreenName(AnalyticsProvider.SCREEN_SELECT_LEVEL);
	}

	@Override
	public void hide () {
		Gdx.app.log("GameScreen", "hide called");
		music.getCurrentMusic().stop();
	}

	@Override
	public void pause () {
		Gdx.app.log("GameScreen", "pause called");
		music.getCurrentMusic().stop();

		game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.PAUSE);
	}

	@Override
	public void resume () {
		Gdx.app.log("GameScreen", "resume called");
	     if(Settings.getInstance().isSoundEnabled()) {
	    	 music.getCurrentMusic().play();
	    }	
		
		game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.RESUME);
	}

	private void switchToState(STATE newState) {
		System.out.println("switch from "+state.name()+"  to  "+newState);
		state = newState;
		// Resetting counter restarts the alpha ramp of the new state from 0.
		counter = 0;
	}

	@Override
	public boolean keyDown (int keycode) {
		return false;
	}

	@Override
	public boolean keyUp (int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped (char character) {
		return false;
	}

	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button) {
		// When the base screen handles the press, no carousel touch starts and every press
		// highlight is cleared.
		if(super.touchDown(screenX, screenY, pointer, button)){
			for(BacteriaButton b: buttons) {
				if(b.hasExtraScale()) {
					b.setExtraScale(false);
				}
			}
		} else {
		
			float x = convertWidthPx2Float(screenX);
			float y = convertHeightPx2Float(screenY);
			// Pressing exit only highlights it; touchUp acts on that highlight. Returning before
			// down is set keeps the press from starting a drag.
			if(exitButton.touched(x, y)) {
				// play sound
				exitButton.setExtraScale(true);
                sounds.playRandomBounceSound();
				return true;
			}
				
			// Storing x minus levelOffset lets touchDragged set levelOffset from x without the
			// carousel jumping.
			touchStartX = x;
			 startX = x-levelOffset;
			down = true;
			
			// Only a highlight and a sound here; selection is decided on release.
			for(BacteriaButton b: buttons) {
				if(b.touched(x, y)) {
					b.setExtraScale(true);
	                sounds.playRandomBounceSound();
	                
					return true;
				}
			}
		}
		return true;
	}
	@Override
	public boolean touchUp (int screenX, int screenY, int pointer, int button) {
		// Read before clearing, so a release counts as exit only if the press began on the exit
		// button.
		boolean extrascale = exitButton.hasExtraScale();
		exitButton.setExtraScale(false);
		
		float x = convertWidthPx2Float(screenX);
		float y = convertHeightPx2Float(screenY);
		
		if(down) {			
			down = false;
			
			System.out.println("diff "+Math.abs(touchStartX-x));
			// Movement under 0.03 game units is a tap. A larger movement only ends the drag, and
			// step then eases to the nearest slot.
			if(Math.abs(touchStartX-x) < 0.03f) {
				for(int i=0;i<buttons.size();i++) {
					final int ii = i;
					final BacteriaButton b = buttons.get(i);
					if(b.touched(x, y)) {
						// The lock overlay doubles as the locked flag.
						if(b.hasAdditionalSprite()) {

							
							// A locked level can be unlocked only when the level before it is
							// already unlocked; level 0 has no predecessor to check.
							if(i>0 && buttons.elementAt(i-1).hasAdditionalSprite()) {
								sounds.play(Sounds.FAIL);
									super.showDialog("Unlock previous level first!", new Runnable() {												
										@Override
										public void run() {
											System.out.println("accept");
										}},null);									
									game.sendEvent(AnalyticsProvider.ACTION,AnalyticsProvider.LEVEL_LOCKED_HARD_PRESSED,i);
								
								return true;
							}
								
								sounds.playRandomReadySound();
								// ii and b are final copies, so the dialog and ad callbacks can
								// refer to this button after the loop has moved on.
								super.showDialog("This level is locked, unlock it?", new Runnable() {												
									@Override
									public void run() {
										System.out.println("accept");
										game.sendEvent(AnalyticsProvider.ACTION,AnalyticsProvider.LEVEL_UNLOCK_CONFIRM,ii);
										
										game.showRewardVideoAd(new RewardAdListener() {
											
											@Override
											public void onReward() {
												Settings.getInstance().setLevelLocked(ii, false);
												Settings.getInstance().setLevelIndex(ii);
												b.setAdditionalSprite(null);
												
												sounds.playRandomBounceSound();
												game.sendEvent(AnalyticsProvider.STATE,AnalyticsProvider.LEVEL_UNLOCKED_FROM_REWARD);
												Gdx.app.postRunnable(new Runnable() {

													@Override
													public void run() {
														JellySelectLevelScreen.super.showDialog("Level unlocked!", new Runnable() {						
															@Override
															public void run() {
																System.out.println("accept");
															}}, null);												
													}
												});
											}
											
											@Override
											public void onError() {
												game.sendEvent(AnalyticsProvider.STATE,AnalyticsProvider.REWARD_VIDEO_NOT_AVAILABLE);
												sounds.play(Sounds.FAIL);
												Gdx.app.postRunnable(new Runnable() {

													@Override
													public void run() {
														JellySelectLevelScreen.super.showDialog("No Ad available, try again later!", new Runnable() {						
															@Override
															public void run() {
																System.out.println("accept");
															}}, null);												
													}
												});
											}
										});
										
										
									}
								}, new Runnable() {						
									@Override
									public void run() {
										System.out.println("reject");
										game.sendEvent(AnalyticsProvider.ACTION,AnalyticsProvider.LEVEL_UNLOCK_CANCEL,ii);
									}
								});
								game.sendEvent(AnalyticsProvider.ACTION,AnalyticsProvider.LEVEL_LOCKED_PRESSED,i);
								return true;
						}
						
						sounds.playRandomReadySound();
						Settings.getInstance().setLevelIndex(i);
						// The direction is saved and also set on exitRight, which picks the scroll
						// direction of the outro in step.
						Settings.getInstance().setExitRight(exitRight = true);
						nextState = GAME;
						game.sendEvent(AnalyticsProvider.ACTION,AnalyticsProvider.LEVEL_PRESSED,i);
						switchToState(STATE.STATE_OUTRO);
						return true;
					}
				}				
			}
			
		} else {
			
			// Requires both that the press started on the exit button and that the release lands
			// on it.
			if(extrascale)
			if(exitButton.touched(x, y)) {
				sounds.playRandomReadySound();
				nextState = MAIN_MENU;
				Settings.getInstance().setExitRight(exitRight = false);
				game.sendEvent(AnalyticsProvider.ACTION,AnalyticsProvider.BUTTON_EXIT);
				switchToState(STATE.STATE_OUTRO);
			}
		}
		return true;
	}

	@Override
	public boolean touchDragged (int screenX, int screenY, int pointer) {
		
		float x = convertWidthPx2Float(screenX);
		float y = convertHeightPx2Float(screenY);
		if(down) {
			
			// The carousel follows the finger directly; step converts the resulting offset into a
			// level index.
			levelOffset = x - startX;
		}
		
		// Moving past the tap threshold clears highlights, so a drag does not leave a thumbnail
		// looking pressed.
		if(Math.abs(touchStartX-x) > 0.03f){
			for(BacteriaButton b: buttons) {
				if(b.hasExtraScale()) {
					b.setExtraScale(false);
				}
			}
			
		}
		
		return true;
	}

	@Override
	public boolean mouseMoved (int screenX, int screenY) {		
		
		mouseLocationX =  convertWidthPx2Float(screenX);
		mouseLocationY =  convertHeightPx2Float(screenY);
		
		return false;
	}

	@Override
	public boolean scrolled (float amountX, float amountY) {
		return false;
	}

	private void regenerateFont() {
		// The size is 5% of screen height, so 1080 pixels gives 54. The old font is disposed only
		// after the new parameters are ready, and the generator is released once the font is
		// built.
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("blackjack.otf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
	    parameter.size = (int)(Gdx.graphics.getHeight()*0.05f);
	    parameter.color = new Color(1,1,1,1);
	    
	    if(font!=null) font.dispose();
	    font = generator.generateFont(parameter);
	    generator.dispose();
	    
		// The title is re-measured because render centres it using this width at the new font
		// size.
		if(glyphLayout!=null) {
			glyphLayout.reset();
			glyphLayout.setText(font, "Select Level:");
			font.getCache().setText("Select Level:", 0, 0);
		}
		
		if(glyphLayoutLevelName!=null) {
			glyphLayoutLevelName.reset();
			// currentLevel is still null on the call from the constructor; loadTextForLevel fills
			// in the name layout afterwards.
			if(currentLevel!=null){
				glyphLayoutLevelName.setText(font, currentLevel.name);
			}
		}
	}

}
