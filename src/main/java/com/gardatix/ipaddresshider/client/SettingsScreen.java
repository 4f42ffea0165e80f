/*
 * Builds a settings menu with a streamer-mode toggle, an "only while live" toggle, and a Twitch
 * section whose widgets depend on TwitchLink.state(). method_25426 lays everything out top to
 * bottom from one running y value and records TwitchLink.version() in seenVersion. method_25393
 * compares that version on each call and calls method_41843 when it has moved, so the layout
 * follows connection changes while the menu stays open. Text that is not a widget, the status line
 * and the device code, is stored with its y position during layout and drawn by method_25394.
 * method_25419 goes back to the parent the menu was built with.
 */
package com.gardatix.ipaddresshider.client;

import com.gardatix.ipaddresshider.IpAddressHider;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_5676;
import net.minecraft.class_7919;

/**
 * The settings screen. Holds the two IP Address Hider options and the
 * Twitch connect flow, redrawn live as connection state changes.
 */
public final class SettingsScreen extends class_437 {
    /**
     * Layout sizes in pixels: every row is WIDTH wide and ROW_H tall, and GAP separates rows and
     * side-by-side buttons.
     */
    private static final int WIDTH = 220;
    private static final int ROW_H = 20;
    private static final int GAP = 8;

    private final class_437 parent;
    /**
     * TwitchLink version that the current widgets were built from; method_25393 rebuilds whenever
     * the live version differs.
     */
    private int seenVersion = -1;

    /**
     * ARGB colours with full alpha: the title is WHITE, the status line GREY and the device code
     * PURPLE.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GREY = 0xFFA0A0A0;
    private static final int PURPLE = 0xFFB98CFF;

    /**
     * Filled in during layout only for states that show text; a null value or a y of -1 makes
     * method_25394 skip the line.
     */
    private class_2561 statusLine;
    private int statusY = -1;
    private String codeLine;
    private int codeY = -1;

    public SettingsScreen(class_437 parent) {
        super(class_2561.method_43471("ipaddresshider.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Read before any state is read, so a change that lands during layout leaves this value
        // behind and the next tick rebuilds again.
        this.seenVersion = TwitchLink.version();
        // Reset on every layout so that a state without text, such as REQUESTING, does not keep
        // the line from a previous state.
        this.statusLine = null;
        this.statusY = -1;
        this.codeLine = null;
        this.codeY = -1;
        // x centres the fixed-width column, so a width of 400 gives 200 - 110 = 90. y starts 24
        // below the title, which is drawn at a quarter of the height.
        int x = this.field_22789 / 2 - WIDTH / 2;
        int y = this.field_22790 / 4 + 24;
        this.method_37063(class_5676.method_32614(IpAddressHider.manualStreamerMode())
                .method_32618(value -> class_7919.method_47407(class_2561.method_43471("ipaddresshider.option.streamer_mode.desc")))
                .method_32617(x, y, WIDTH, ROW_H, class_2561.method_43471("ipaddresshider.option.streamer_mode"),
                        (button, value) -> IpAddressHider.setStreamerMode(value)));
        y += ROW_H + GAP;

        // Captured once so the tooltip text and the enabled flag agree for this layout; a later
        // change triggers a rebuild anyway.
        boolean connected = TwitchLink.state() == TwitchLink.State.CONNECTED;
        class_5676<Boolean> onlyLive = class_5676.method_32614(IpAddressHider.streamerOnlyWhileLive())
                .method_32618(value -> class_7919.method_47407(class_2561.method_43471(connected
                        ? "ipaddresshider.option.only_live.desc"
                        : "ipaddresshider.option.only_live.needs_twitch")))
                .method_32617(x, y, WIDTH, ROW_H, class_2561.method_43471("ipaddresshider.option.only_live"),
                        (button, value) -> IpAddressHider.setStreamerOnlyWhileLive(value));
        // Greyed out until connected.
        onlyLive.field_22763 = connected;
        this.method_37063(onlyLive);
        y += ROW_H + GAP;

        switch (TwitchLink.state()) {
            // Both states show a status line and a connect button, and FAILED only changes the
            // text. The 12 pixels leave room for that text above the button.
            case DISCONNECTED, FAILED -> {
                this.statusLine = class_2561.method_43471(TwitchLink.state() == TwitchLink.State.FAILED
                        ? "ipaddresshider.twitch.failed" : "ipaddresshider.twitch.not_connected");
                this.statusY = y;
                y += 12;
                this.method_37063(class_4185.method_46430(class_2561.method_43471("ipaddresshider.option.twitch"),
                                button -> TwitchLink.connect())
                        .method_46434(x, y, WIDTH, ROW_H)
                        .method_46436(class_7919.method_47407(class_2561.method_43471("ipaddresshider.option.twitch.desc")))
                        .method_46431());
                y += ROW_H;
            }
            case REQUESTING -> {
                // The empty action and field_22763 set to false leave a label that shows progress
                // but does nothing when pressed.
                class_4185 waiting = class_4185.method_46430(class_2561.method_43471("ipaddresshider.twitch.requesting"), b -> { })
                        .method_46434(x, y, WIDTH, ROW_H).method_46431();
                waiting.field_22763 = false;
                this.method_37063(waiting);
                y += ROW_H;
            }
            case WAITING_FOR_USER -> {
                // The status text and the code each sit on their own line; the
                // code gets a little breathing room before the buttons.
                this.statusLine = class_2561.method_43471("ipaddresshider.twitch.enter_code");
                this.statusY = y;
                y += 12;
                // Read once for display; the copy button reads TwitchLink.userCode() again at the
                // moment it is pressed.
                this.codeLine = TwitchLink.userCode();
                this.codeY = y;
                y += 14;
                // Two buttons share one row with GAP between them: (220 - 8) / 2 = 106 pixels
                // each, and the second one starts at x + 114.
                int half = (WIDTH - GAP) / 2;
                this.method_37063(class_4185.method_46430(class_2561.method_43471("ipaddresshider.twitch.open"),
                                button -> class_156.method_668()
                                        .method_670("https://www.twitch.tv/activate"))
                        .method_46434(x, y, half, ROW_H).method_46431());
                this.method_37063(class_4185.method_46430(class_2561.method_43471("ipaddresshider.twitch.copy"), button -> {
                            String code = TwitchLink.userCode();
                            // Nothing is copied if the code has since been cleared or field_22787
                            // is null.
                            if (code != null && this.field_22787 != null) {
                                this.field_22787.field_1774.method_1455(code);
                            }
                        })
                        .method_46434(x + half + GAP, y, half, ROW_H).method_46431());
                y += ROW_H + GAP;
                // Cancels the pending code by calling disconnect, which sets the state back to
                // DISCONNECTED and so rebuilds the menu.
                this.method_37063(class_4185.method_46430(class_5244.field_24335,
                        button -> TwitchLink.disconnect()).method_46434(x, y, WIDTH, ROW_H).method_46431());
                y += ROW_H;
            }
            case CONNECTED -> {
                // Formatted text that takes the login as its argument; "?" is shown when login is
                // null.
                this.statusLine = class_2561.method_43469(TwitchLink.live()
                        ? "ipaddresshider.twitch.connected_live" : "ipaddresshider.twitch.connected_offline",
                        TwitchLink.login() == null ? "?" : TwitchLink.login());
                this.statusY = y;
                y += 12;
                this.method_37063(class_4185.method_46430(class_2561.method_43471("ipaddresshider.twitch.disconnect"),
                        button -> TwitchLink.disconnect()).method_46434(x, y, WIDTH, ROW_H).method_46431());
                y += ROW_H;
            }
        }

        // A double gap sets the final button apart from the Twitch section.
        y += GAP * 2;
        this.method_37063(class_4185.method_46430(class_5244.field_24334, button -> this.method_25419())
                .method_46434(x, y, WIDTH, ROW_H).method_46431());
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Rebuild the widgets once the Twitch state has changed.
        if (TwitchLink.version() != this.seenVersion) {
            this.method_41843();
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;
        // The title sits at a quarter of the height, which is the same point the layout in
        // method_25426 counts from.
        context.method_27534(this.field_22793, this.field_22785, cx, this.field_22790 / 4, WHITE);
        if (this.statusLine != null && this.statusY >= 0) {
            context.method_27534(this.field_22793, this.statusLine, cx, this.statusY, GREY);
        }
        if (this.codeLine != null && this.codeY >= 0) {
            // Rendered on its own line in purple.
            context.method_27534(this.field_22793, class_2561.method_43470(this.codeLine), cx, this.codeY, PURPLE);
        }
    }

    @Override
    public void method_25419() {
        // Opens parent rather than simply closing; does nothing when field_22787 is null.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }
}
