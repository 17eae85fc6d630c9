/*
 * Keeps the audio players of one InterfaceManager. Background music (type 0), voice (type 2) and
 * effects (type 1) each get a lazily created player, and playersByUrl holds one more type 1 player
 * per URL. A player calls onPlayerStateChanged when it starts and onPlayerError when it pauses or
 * stops, and the manager uses these to keep the types from playing over each other. The
 * constructor starts a PlayerThread, and releaseAll quits it.
 */
package IxdaLor;

import java.util.HashMap;

public class AudioPlayerManager {

	private AudioPlayer bgmPlayer;
    private AudioPlayer voicePlayer;
    private AudioPlayer sfxPlayer;
    private PlayerThread playerThread = new PlayerThread();

    InterfaceManager pageHost = null;

    private final Object lock = new Object();

	public AudioPlayerManager(InterfaceManager pageHost){
        this.pageHost = pageHost;
        playerThread.start();
	}

	AudioPlayer createPlayer(int id){
        synchronized (lock) {
            return new AudioPlayer(this, id);
        }
    }

	/**
	 * Stops voice and pauses effects and every URL player, while the background-music player keeps
	 * playing.
	 */
	public void pauseAll(){
		getVoicePlayer().stop();
		getSfxPlayer().pause();
		for (AudioPlayer player : playersByUrl.values()) {
            player.pause();
        }
	}

	public void onPageEvent(PageWebView event){
        getVoicePlayer().stop();
    }

	public void removePlayer(String url) {
        AudioPlayer player = playersByUrl.remove(url);
        if (player != null) {
            player.destroy();
        }
    }

    public AudioPlayer getPlayer(String key){
        return playersByUrl.get(key);
    }

    /**
     * The single-player fields keep their references, so later getters return the destroyed
     * instances, on which play, pause and stop do nothing.
     */
    public void releaseAll() {
        if (playerThread != null) {
            playerThread.quit();
        }
        if (bgmPlayer != null) {
            bgmPlayer.destroy();
        }
        if (voicePlayer != null) {
            voicePlayer.destroy();
        }
        if (sfxPlayer != null) {
            sfxPlayer.destroy();
        }
        for (AudioPlayer player : playersByUrl.values()) {
            player.destroy();
        }
        playersByUrl.clear();
    }


    void onPlayerStateChanged(int type){
        switch (type) {
            case 0:
                // 播放背景音乐时，停止语音合成和暂停音效
                getVoicePlayer().stop();
                getSfxPlayer().pause();
                for (AudioPlayer player : playersByUrl.values()) {
                    player.pause();
                }
                break;
            // Every type 1 start, from the effect player or from any URL player, lands here.
            case 1:
                // 播放音频时，暂停背景音乐和停止语音合成
                getDefaultPlayer().pause();
                getVoicePlayer().stop();
                break;
            case 2: {
                // 播放语音合成时，暂停音效、背景音乐和其他音频
                getDefaultPlayer().pause();
                getSfxPlayer().pause();
                for (AudioPlayer player : playersByUrl.values()) {
                    player.pause();
                }
                break;
            }
            default:
                break;
        }
	}

	/**
	 * Reached when a player pauses or stops, and only type 2 (voice) acts. start returns at once
	 * for a player without a MediaPlayer. If both have one, starting effects pauses music through
	 * case 1, and starting music then pauses effects through case 0, so music ends up playing.
	 */
	void onPlayerError(int type){
        switch (type) {
            case 2: {
                // 语音播放的时候，背景音乐和音效暂停，语音播放完后恢复
                getSfxPlayer().start();
                getDefaultPlayer().start();
                break;
            }
            default:
                break;
        }
	}

	public void onPageShown(PageWebView pageEvent){
        // 停止语音播放
        getVoicePlayer().stop();
	}

	public void onPageHidden(PageWebView pageEvent){
	}

    public AudioPlayer getDefaultPlayer() {
        if (bgmPlayer == null) {
            bgmPlayer = createPlayer(0);
        }
        return bgmPlayer;
    }

	public AudioPlayer getVoicePlayer(){
		if(voicePlayer == null){
            voicePlayer = createPlayer(2);
        }
        return voicePlayer;
	}

	public AudioPlayer getSfxPlayer(){
		if(sfxPlayer ==null){
            sfxPlayer = createPlayer(1);
        }
		return sfxPlayer;
	}

	private HashMap<String, AudioPlayer> playersByUrl = new HashMap<String, AudioPlayer>();

    /**
     * 根据音频Url获取指定的Player
     * @param url  音频Url
     * @return  AudioPlayer
     */
    public AudioPlayer getOrCreatePlayer(String url) {
        // A new URL gets a type 1 player, so it follows the effect player's rules in
        // onPlayerStateChanged.
        AudioPlayer player = playersByUrl.get(url);
        if (player == null) {
            player = createPlayer(1);
            playersByUrl.put(url, player);
        }
        return player;
    }
}
