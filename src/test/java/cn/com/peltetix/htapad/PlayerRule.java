package cn.com.peltetix.htapad;

import org.junit.rules.ExternalResource;

import cn.com.peltetix.htapad.utils.Consts;
import standin.StandInPlayer;

/**
 * Runs the stand-in player on 127.0.0.1 for one test and saves its address as the user's player,
 * as ServerSettingDialog does, before the app starts.
 */
public class PlayerRule extends ExternalResource {

    public final StandInPlayer player;

    public PlayerRule() {
        this(false);
    }

    public PlayerRule(boolean androidServer) {
        player = new StandInPlayer(androidServer);
    }

    @Override
    protected void before() throws Throwable {
        player.start();
        String address = StandInPlayer.ADDRESS + ":" + StandInPlayer.HTTP_PORT;
        MyApplication.getInstance().mPref.edit().putString(Consts.SERVERIPKEY, address).commit();
        MyApplication.getInstance().serverIp = address;
    }

    @Override
    protected void after() {
        player.stop();
    }
}
