/*
 * Starts the game against the Twitch server from TwitchLinkTest.start, with codes that expire
 * after 1 s, the user "gone" live, and a saved refresh token the server does not know. In order,
 * it checks that the refused refresh ends in DISCONNECTED with the login file deleted, and that a
 * new connect whose code is never confirmed fails once the code expires.
 */
package com.gardatix.ipaddresshider.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Twitch link's failures: a saved login whose refresh is refused, and a code that expires unconfirmed. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TwitchExpiredTest {
	@BeforeAll
	static void startGame() throws Exception {
		TwitchLinkTest.start(1, "gone", false);
	}

	@Test
	@Order(1)
	void refusedRefreshDisconnectsAndDeletesTheLogin() throws Exception {
		// await polls up to 300 × 50 ms, that is 15 s, which is enough for the refresh to be
		// refused and handled.
		TwitchLinkTest.await(() -> TwitchLink.state() == TwitchLink.State.DISCONNECTED);
		assertFalse(Files.exists(TwitchLinkTest.login));
		assertNull(TwitchLink.login());
	}

	@Test
	@Order(2)
	void unconfirmedCodeFailsWhenItExpires() throws Exception {
		TwitchLink.connect();
		TwitchLinkTest.await(() -> TwitchLink.state() == TwitchLink.State.FAILED);
		// Once the link has failed, no user code is left to show.
		assertNull(TwitchLink.userCode());
	}
}
