/*
 * Runs the main menu. The constructor builds a 4/3 by 1 world viewport, loads the sprites, puts
 * seven bacteria buttons into one Vector and selects the menu music. Each render(delta) first runs
 * whole logic steps of about 1/60 s through update() and then draws using the resulting alpha.
 * step() drives a counter-based state machine: the intro raises alpha and music volume from 0 to 1
 * over 200 steps, and the outro lowers them over 200 steps before leaving the screen as exitWhere
 * says. Button and logo positions are derived from alpha every frame, and touchUp() turns a nearly
 * stationary tap into the chosen button's action.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class JellyMenuScreen extends BaseJellyScreen {
	
	/**
	 * Width of the world in units when its height is 1; layout values such as 2/3, which is half
	 * of 4/3, are written against this width.
	 */
	public static final float WIDTH_ASPECT = 4.0f / 3;
	/**
	 * Length of one logic step in seconds, roughly 1/60 s; update() runs as many steps as the
	 * elapsed time covers.
	 */
	private static final float LOGIC_UPDATE_INTERVAL = 0.01667f;

	/**
	 * Number of steps the intro lasts; at one step per LOGIC_UPDATE_INTERVAL that is about 3.3
	 * seconds.
	 */
	public static final long INTRO_COUNT = 200;
	public static final long OUTRO_COUNT = 200;
	
	Random random = new Random();
	
	/**
	 * Current menu phase; step() reads it to decide how alpha changes, and switchToState()
	 * replaces it.
	 */
	STATE state = STATE.STATE_INTRO;
	/**
	 * Destination chosen by the last navigation button pressed, acted on once the outro counter
	 * completes.
	 */
	EXIT_WHERE exitWhere;
	private Sprite logoSprite;
	private Texture logoTexture;
	
	
	private MySprite logo;
	private MySprite frame;
	private MySprite play;
	private MySprite soundOn;
	private MySprite soundOff;
	private MySprite share;
	private MySprite info;
	private MySprite frameSmall;
	private MySprite exit;
	private MySprite reset;
	
	BacteriaButton playButton;
	BacteriaButton shareButton;
	BacteriaButton infoButton;
	BacteriaButton soundOnButton;
	BacteriaButton soundOffButton;
	BacteriaButton exitButton;
	BacteriaButton resetButton;
	
	/**
	 * All seven buttons in one list so the touch handlers can hit-test them in a single loop; list
	 * order decides which button touchDown picks when hits overlap.
	 */
	Vector<BacteriaButton> buttons;
	
	Sounds sounds;
	MusicPlayer music;
	
	/**
	 * Unprocessed time carried between frames by update(); it may go slightly negative, meaning a
	 * step has run ahead of real time.
	 */
	float timeSum;
	/**
	 * Set by a touch that the base class did not take; touchUp() acts only while it is set, and
	 * clears it.
	 */
	boolean down;
	/**
	 * Horizontal touch start in world units, compared with the lift position to tell a tap from a
	 * swipe.
	 */
	float touchStartX;
	
	@Override
	public void render(float delta) {
		update(delta);
		render();
	}

	/**
	 * Progress of the current transition: rises from 0 to 1 in the intro, stays at 1 afterwards
	 * and falls from 1 in the outro.
	 */
	float alpha;
	/**
	 * Steps taken since the last state switch.
	 */
	int counter;
	/**
	 * Shifts an x coordinate laid out for a 4/3-wide world so it stays centred in a wider
	 * viewport. Example: with viewportWidth 16/9 the shift is (1.778 - 1.333) / 2 = 0.222, so 2/3
	 * maps to 0.889, the middle of the screen.
	 */
	public static float convertWidth2Screen(double width) {
		return (float) (width + (camera.viewportWidth - WIDTH_ASPECT) / 2);
	}

	public void render() {
		// The particle background follows the accumulated menu scroll, scaled so that 200 units of
		// scroll move it by 1.
		setParticleScrollOffset(scrollOffset * 0.005f);

		super.render();
		
		batch.setProjectionMatrix(camera.combined);
		batch.begin();

		logoSprite.setPosition(camera.viewportWidth / 2 - logoSprite.getWidth() / 2, 0.0f);
		logoSprite.draw(batch, alpha);

		// Each button keeps the x set by resize() or the constructor, while its y is recomputed
		// every frame from its own alpha window passed to alphaFromTo, so the buttons move at
		// staggered moments; the subtracted constant sets each button's own height.
		shareButton.set(shareButton.x, buttonPosition(alphaFromTo(0.6f, 0.8f)) - 0.8f);
		shareButton.render(batch, camera.viewportWidth);
		
		infoButton.set(infoButton.x, buttonPosition(alphaFromTo(0.75f, 0.95f)) - 0.5f);
		infoButton.render(batch, camera.viewportWidth);

		// Both sound buttons are placed and rendered on the same spot; only one of them has been
		// set visible, by the constructor or by touchUp().
		soundOnButton.set(soundOnButton.x, buttonPosition(alphaFromTo(0.65f, 0.85f)) - 0.8f);
		soundOnButton.render(batch, camera.viewportWidth);

		soundOffButton.set(soundOffButton.x, buttonPosition(alphaFromTo(0.65f, 0.85f)) - 0.8f);
		soundOffButton.render(batch, camera.viewportWidth);

		playButton.set(playButton.x, buttonPosition(alphaFromTo(0.8f, 1.0f)) - 0.5f);
		playButton.render(batch, camera.viewportWidth);
		
		exitButton.set(exitButton.x, buttonPosition(alphaFromTo(0.7f, 0.9f)) - 0.92f);
		exitButton.render(batch, camera.viewportWidth);
		
		resetButton.set(resetButton.x, buttonPosition(alphaFromTo(0.68f, 0.88f)) - 0.5f);
		resetButton.render(batch, camera.viewportWidth);

		// The logo fades in during the first fifth of alpha. In the outro its height factor is
		// pinned at 1, which puts it at 0.5 + 0.35 = 0.85 instead of following logoPosition()
		// while alpha falls.
		logo.setAlpha(Math.min(1.0f, alphaFromTo(0.0f, 0.2f)));
		logo.draw(batch, 0, convertWidth2Screen(2f / 3), 0.50f + (state == STATE.STATE_OUTRO ? 1.0f : logoPosition(alphaFromTo(0.4f, 0.6f))) * 0.35f, 1.3f, 1.3f, 0.5f, 0.5f);

		batch.end();
		// Drawn after batch.end() so the dialog appears above everything drawn in this frame.
		super.renderDialog();
	}

	float mouseLocationX;
	float mouseLocationY;
	float mouseX, mouseY;
	/**
	 * Passes the current alpha to the base class's windowed helper, so callers only name the
	 * window bounds.
	 */
	private float alphaFromTo(float a1, float a2) {
		return BaseJellyScreen.alphaFromTo(alpha, a1, a2);
	}

	/**
	 * Menu phases. The counter restarts at 0 on every switch, and any phase other than intro and
	 * outro holds alpha at 1.
	 */
	enum STATE {
		STATE_INTRO,
		STATE_INTRO_BUTTONS,
		STATE_MENU,
		STATE_OUTRO
	}
	
	float scrollOffset = 0.0f;
	/**
	 * One fixed logic step: advance the base class and every button, then move the current phase
	 * forward by one count.
	 */
	@Override
	protected void step() {
		super.step();
		
		playButton.update();
		shareButton.update();
		infoButton.update();
		soundOnButton.update();
		soundOffButton.update();
		exitButton.update();
		resetButton.update();
		
		counter++;
		if (state == STATE.STATE_INTRO) {
			// Example: counter 50 gives alpha 0.25, which also sets the music volume to 0.25.
			alpha = counter / (float) INTRO_COUNT;
			// The cosine factor is 1 while alphaFromTo returns 0 and falls to 0 as it reaches 1,
			// so scrolling starts at 1 unit per step and eases to a stop; exitRight, which
			// touchUp() sets when leaving via play or info, picks the direction.
			scrollOffset += (float) (1.0f * Math.cos(alphaFromTo(0.0f, 0.4f) * Math.PI * 0.5) * (exitRight ? -1 : 1));
			music.getCurrentMusic().setVolume(alpha);
			if (counter >= INTRO_COUNT) {
				switchToState(STATE.STATE_INTRO_BUTTONS);
			}
		} else if (state == STATE.STATE_OUTRO) {
			// Mirror of the intro: counter 50 gives alpha and volume 0.75, reaching 0 at counter
			// 200.
			alpha = 1.0f - (counter / (float) OUTRO_COUNT);
			scrollOffset -= Math.cos(alphaFromTo(0.0f, 0.4f) * Math.PI * 0.5);
			music.getCurrentMusic().setVolume(alpha);
			if (counter >= OUTRO_COUNT) {
				// The screen is left only after the full outro, so the fade and the music fall-off
				// finish first.
				if (exitWhere == EXIT_WHERE.EXIT_GAME) {
					Gdx.app.exit();
				} else if (exitWhere == EXIT_WHERE.PLAY_GAME) {
					game.switchToSelectLevel();
				} else if (exitWhere == EXIT_WHERE.SHOW_INFO) {
					game.switchToInfo(false);
				}
			}
		} else {
			alpha = 1.0f;
		}
	}

	/**
	 * Stops the music before dropping the reference, releases the shape renderer, sprites, logo
	 * texture and buttons, and calls the base class last.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void dispose() {
		if (music != null) {
			music.getCurrentMusic().stop();
			music = null;
		}
		shapeRenderer.dispose();
		
		logo.dispose();
		frame.dispose();
		play.dispose();
		soundOn.dispose();
		soundOff.dispose();
		share.dispose();
		exit.dispose();
		frameSmall.dispose();

		logoTexture.dispose();

		playButton.dispose();
		shareButton.dispose();
		infoButton.dispose();
		soundOnButton.dispose();
		soundOffButton.dispose();
		exitButton.dispose();
		resetButton.dispose();
		
		buttons.clear();
		super.dispose();
	}

	/**
	 * Reapplies the camera projection to the shape renderer after the base class has resized, then
	 * places buttons relative to the new viewport width. Only the x values last, because render()
	 * overwrites each y every frame; the play button keeps the x from the constructor.
	 */
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		shapeRenderer.setProjectionMatrix(camera.combined);

		exitButton.set(convertWidth2GameUnits(0.08f), 0.08f);
		resetButton.set(convertWidth2GameUnits(0.08f), 0.50f);
		shareButton.set(convertWidth2GameUnits(0.2f), 0.2f);
		soundOnButton.set(convertWidth2GameUnits(camera.viewportWidth - 0.20f), 0.2f);
		soundOffButton.set(convertWidth2GameUnits(camera.viewportWidth - 0.20f), 0.2f);
		infoButton.set(convertWidth2GameUnits(camera.viewportWidth - 0.15f), 0.5f);
		
		Gdx.app.log("GameScreen", "resize " + camera.viewportWidth + "  " + camera.viewportHeight);
	}
	
	/**
	 * Music is set to loop before it may start, and it starts only when sound is enabled in
	 * Settings.
	 */
	@Override
	public void show() {
		Gdx.app.log("GameScreen", "show called");
		music.getCurrentMusic().setLooping(true);
		if (Settings.getInstance().isSoundEnabled()) {
			music.getCurrentMusic().play();
		}
		game.setScreenName(AnalyticsProvider.SCREEN_MAIN_MENU);
	}

	@Override
	public void hide() {
		Gdx.app.log("GameScreen", "hide called");
		music.getCurrentMusic().stop();
	}

	/**
	 * Stops the music outright and reports the pause; resume() restarts it only when sound is
	 * enabled, so a muted player stays muted.
	 */
	@Override
	public void pause() {
		Gdx.app.log("GameScreen", "pause called");
		music.getCurrentMusic().stop();
		game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.PAUSE);
	}

	@Override
	public void resume() {
		Gdx.app.log("GameScreen", "resume called");
		if (Settings.getInstance().isSoundEnabled()) {
			music.getCurrentMusic().play();
		}
		game.sendEvent(AnalyticsProvider.STATE, AnalyticsProvider.RESUME);
	}
	
	/**
	 * Resetting the counter makes every phase count its own 200 steps from zero.
	 */
	private void switchToState(STATE state) {
		System.out.println("switch from " + this.state.name() + "  to  " + state);
		this.state = state;
		this.counter = 0;
	}

	/**
	 * Keyboard input is not used; returning false marks the key as unhandled.
	 */
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	/**
	 * A touch goes to the base class first; if it takes the touch, any enlarged button is shrunk
	 * back so none stays highlighted. Otherwise the start x is stored and the first button hit
	 * grows and plays a bounce sound. The touch is always reported as handled.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (super.touchDown(screenX, screenY, pointer, button)) {
			for (BacteriaButton b : buttons) {
				if (b.hasExtraScale())
					b.setExtraScale(false);
			}
		} else {
			float tx = convertWidthPx2Float(screenX);
			touchStartX = tx;
			float ty = convertHeightPx2Float(screenY);
			
			down = true;
			for (BacteriaButton b : buttons) {
				if (b.touched(tx, ty)) {
					b.setExtraScale(true);
					sounds.playRandomBounceSound();
					break;
				}
			}
		}
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Lifts whose touch went to the base class leave down unset, so they trigger no button
		// here.
		if (down) {
			down = false;
			float tx = convertWidthPx2Float(screenX);
			// only treat as a tap when the finger hardly moved horizontally
			if (Math.abs(touchStartX - tx) < 0.03f) {
				float ty = convertHeightPx2Float(screenY);
				for (BacteriaButton b : buttons) {
					if (b.touched(tx, ty)) {
						b.setExtraScale(false);
						// Play and info share the outro path: they save exitRight in Settings,
						// pick a destination and start the outro, and step() switches screens when
						// it ends.
						if (b == playButton) {
							System.out.println("TOUCHED PLAY");
							sounds.playRandomReadySound();
							Settings.getInstance().setExitRight(exitRight = true);
							this.exitWhere = EXIT_WHERE.PLAY_GAME;
							game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.BUTTON_PLAY);

							switchToState(STATE.STATE_OUTRO);
						} else if (b == infoButton) {
							System.out.println("TOUCHED INFO");
							sounds.playRandomReadySound();
							Settings.getInstance().setExitRight(exitRight = true);
							this.exitWhere = EXIT_WHERE.SHOW_INFO;
							game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.BUTTON_INFO);

							switchToState(STATE.STATE_OUTRO);
						}
						// A separate chain from play and info; share keeps the menu in place.
						if (b == shareButton) {
							System.out.println("TOUCHED SHARE");
							sounds.playRandomReadySound();
							game.share("Hey, check out this game: https://play.google.com/store/apps/details?id=YOUR_APP_ID");
							game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.BUTTON_SHARE);
							
						} else if (b == soundOnButton) {
							// The visible on-icon means sound is on, so tapping it turns sound
							// off: the off button takes over the on button's animation and becomes
							// the visible one, the setting is saved and the music stops. No ready
							// sound plays, and the early return skips the remaining checks.
							System.out.println("TOUCHED SOUNDON");
							soundOffButton.getAnimationFrom(soundOnButton);
							soundOffButton.setVisible(true);
							soundOnButton.setVisible(false);
							Settings.getInstance().setSoundEnabled(false);
							music.getCurrentMusic().stop();
							game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.BUTTON_SOUND_ON);
							return true;
						} else if (b == soundOffButton) {
							// Reverse of the sound-on case: enable sound, swap the icons back and
							// restart the music.
							System.out.println("TOUCHED SOUNDOFF");
							sounds.playRandomReadySound();
							soundOnButton.getAnimationFrom(soundOffButton);
							soundOnButton.setVisible(true);
							soundOffButton.setVisible(false);
							Settings.getInstance().setSoundEnabled(true);
							music.getCurrentMusic().play();
							game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.BUTTON_SOUND_OFF);
							return true;
						}
						if (b == exitButton) {
							sounds.play(Sounds.FAIL);

							// Exit also goes through the outro, so the app closes only after the
							// fade.
							this.exitWhere = EXIT_WHERE.EXIT_GAME;
							switchToState(STATE.STATE_OUTRO);
							game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.BUTTON_EXIT);
						} else if (b == resetButton) {
							sounds.play(Sounds.FAIL);
							// Reset only opens a confirmation. Its own event is sent at once,
							// while the confirm and cancel callbacks send theirs when chosen.
							super.showDialog("RESET game progress? Are you sure?", new Runnable() {
								public void run() {
									// Confirming sets the level index to 0 and locks levels 1 to
									// 39, leaving level 0 open.
									Settings.getInstance().setLevelIndex(0);
									for (int i = 1; i < 40; i++) {
										Settings.getInstance().setLevelLocked(i, true);
									}
									game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.BUTTON_RESET_CONFIRM);
								}
							}, new Runnable() {
								public void run() {
									System.out.println("reject");
									game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.BUTTON_RESET_CANCEL);
								}
							});
							game.sendEvent(AnalyticsProvider.ACTION, AnalyticsProvider.BUTTON_RESET);
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		convertWidthPx2Float(screenX);
		convertHeightPx2Float(screenY);
		return true;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		// The pointer position is stored in world units; returning false leaves the event
		// unhandled.
		this.mouseLocationX = convertWidthPx2Float(screenX);
		this.mouseLocationY = convertHeightPx2Float(screenY);
		
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Where the outro leads once it completes.
	 */
	enum EXIT_WHERE {
		EXIT_GAME,
		SHOW_INFO,
		PLAY_GAME,
	}

	ShapeRenderer shapeRenderer;
	
	/**
	 * Camera and viewport must exist before the shape renderer takes the combined matrix, and the
	 * input processor is registered here so this screen receives touches.
	 */
	public JellyMenuScreen(JellyFeedGame game, BaseJellyScreen oldScreen) {
		super(game, oldScreen);
		Gdx.app.log("GameScreen", "Attached");
		
		game.setScreenName(AnalyticsProvider.SCREEN_MAIN_MENU);
		this.sounds = Sounds.getInstance();
		this.music = MusicPlayer.getInstance();
		this.music.setCurrentMusic(this.music.musicBobber);
		
		camera = new OrthographicCamera();
		// Keeps at least 4/3 by 1 world units visible, extending one side to match the screen's
		// aspect ratio.
		viewport = new ExtendViewport(WIDTH_ASPECT, 1, camera);
		viewport.apply();
		// Centring the camera puts world point (0, 0) at the bottom-left corner.
		camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setProjectionMatrix(camera.combined);
		Gdx.input.setInputProcessor(this);

		logoTexture = new Texture(Gdx.files.internal("logo-mobile.png"));
		logoSprite = new Sprite(logoTexture);
		logoSprite.setSize(0.112f, 0.078f);
		logoSprite.setOrigin(0, 0);
		
		logo = new MySprite("menu_logo.png", 0.512f, 0.198f);
		frame = new MySprite("menu_bacteria_frame.png", 0.512f, 0.512f);
		play = new MySprite("menu_play.png", 0.128f, 0.128f);
		soundOn = new MySprite("menu_sound_on.png", 0.064f, 0.064f);
		soundOff = new MySprite("menu_sound_off.png", 0.064f, 0.064f);
		share = new MySprite("menu_share.png", 0.064f, 0.064f);
		info = new MySprite("help.png", 0.064f, 0.064f);
		frameSmall = new MySprite("menu_bacteria_frame_small.png", 0.128f, 0.128f);
		exit = new MySprite("menu_back.png", 0.032f, 0.032f);
		reset = new MySprite("reset.png", 0.032f, 0.032f);

		playButton = new BacteriaButton(2f / 3, 0.5f, frame, play, 1.0f);
		shareButton = new BacteriaButton(0.2f, 0.2f, frame, share, 0.5f);
		infoButton = new BacteriaButton(0.2f, 0.2f, frame, info, 0.5f);
		soundOnButton = new BacteriaButton(WIDTH_ASPECT - 0.2f, 0.2f, frame, soundOn, 0.5f);
		soundOffButton = new BacteriaButton(WIDTH_ASPECT - 0.2f, 0.2f, frame, soundOff, 0.5f);
		// Both sound buttons share one spot; only the one that matches the saved setting starts
		// visible.
		if (Settings.getInstance().isSoundEnabled()) {
			soundOffButton.setVisible(false);
		} else {
			soundOnButton.setVisible(false);
		}
		exitButton = new BacteriaButton(0.08f, 0.5f, frameSmall, exit, 1.0f);
		resetButton = new BacteriaButton(0.2f, 0.5f, frameSmall, reset, 1.0f);
		
		// The add order here is the hit-test order used by the touch loops.
		buttons = new Vector<BacteriaButton>();
		buttons.add(playButton);
		buttons.add(shareButton);
		buttons.add(infoButton);
		buttons.add(soundOnButton);
		buttons.add(soundOffButton);
		buttons.add(exitButton);
		buttons.add(resetButton);
		
		restart(false);
	}

	private void restart(boolean b) {
		
	}

	// fixed-timestep logic updates
	@Override
	public void update(float delta) {
		timeSum += delta;
		// Steps run while any time remains, so the leftover ends in (-0.01667, 0]. Example: delta
		// 0.05 runs steps at 0.05, 0.0333 and 0.0167, leaving -0.00001.
		while (timeSum > 0.0f) {
			step();
			timeSum -= LOGIC_UPDATE_INTERVAL;
		}
	}

}
