/*
 * Drives the DJ booth and the photo booth through a booted host running the real CasinoServer, and
 * checks what each guest is sent back. Each test boots a fresh host and points the server
 * directory at a temporary folder that holds a two-track DJ library. It then installs a seeded
 * CasinoServer and places a station. It clicks the station as a guest, sends moves or packets as a
 * client would, and advances ticks. It reads the packets recorded on each player's connection
 * through the Casino helpers, and the host is stopped after every test.
 */
package com.cylaro.mod.casino;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.block.CylaRoBlocks;
import com.cylaro.mod.casino.game.Dj;
import com.cylaro.mod.casino.game.Photo;
import com.cylaro.mod.casino.net.CasinoNet;
import com.cylaro.mod.casino.net.DjNet;
import com.cylaro.mod.casino.net.DjState;
import com.cylaro.mod.casino.net.PhotoNet;
import com.cylaro.mod.casino.net.StanceNet;
import com.cylaro.mod.casino.photo.PhotoStripItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.HostStart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The DJ booth and the photo booth, through the start. */
class BoothsTest {
    /**
     * The origin every station in these tests is placed at; guests are lined up east of it.
     */
    static final BlockPos AT = new BlockPos(0, 64, 0);
    /**
     * Track ids as the library reports them: the assertions expect the index's "a1" and "B2" to
     * come back lower-cased and left-padded with zeros to twelve characters.
     */
    static final String A = "0000000000a1", B = "0000000000b2";

    @TempDir
    Path dir;
    HostStart host;
    ServerLevel level;
    /**
     * Kept as a field so the chunk test can compare the reassembled download, and its SHA-1,
     * against the exact bytes written as a.ogg.
     */
    byte[] audioA = bytes(70_000, 1);

    @BeforeEach
    void start() throws IOException {
        host = HostStart.boot();
        level = host.level();
        // Points the server's directory at the temporary folder, so the DJ library under cylaro/dj
        // and any photos under cylaro/photos are read and written there and vanish with the test.
        host.server().directory = dir;
        Path dj = Files.createDirectories(dir.resolve("cylaro/dj"));
        Files.write(dj.resolve("a.ogg"), audioA);
        Files.write(dj.resolve("a.json"), bytes(100, 2));
        Files.write(dj.resolve("b.ogg"), bytes(5_000, 3));
        Files.write(dj.resolve("b.json"), bytes(100, 4));
        // The index names each track's audio and beats files; the seconds are small so a track
        // plays out within a few dozen ticks (Beta's 2 seconds are 40 ticks at 20 ticks a second).
        Files.writeString(dj.resolve("index.json"), """
                [{"id": "a1", "title": "Alpha", "credit": "Ann", "feel": "chill", "seconds": 3, "audio": "a.ogg", "beats": "a.json"},
                 {"id": "B2", "title": "Beta", "credit": "Bo", "feel": "loud", "seconds": 2, "audio": "b.ogg", "beats": "b.json"}]
                """);
        // Installed after boot, so each test gets a fresh server; the fixed seed keeps any random
        // choices the same on every run.
        CasinoHooks.SERVER = new CasinoServer(new Random(3));
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Deterministic filler: the same n and seed always give the same bytes, so each file written
     * above has its own content.
     */
    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** A guest standing {@code away} blocks east of the booth. */
    ServerPlayer guest(String name, double away) {
        ServerPlayer p = host.join(name);
        p.setPos(AT.getX() + away, AT.getY(), AT.getZ());
        return p;
    }

    /**
     * The builder stands 500 blocks off, beyond the 100 blocks at which Far already gets no DJ
     * view, so it is not one of the booth's listeners.
     */
    void station(String id) {
        assertTrue(Casino.place(level, guest("Builder", 500), id, AT, Direction.UP, 0));
    }

    /**
     * Filters the packets recorded on the player's connection down to one type, keeping the order
     * they were sent in.
     */
    static <T> List<T> sent(ServerPlayer p, Class<T> type) {
        return p.connection.sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Decodes the last View sent to the player as DJ state.
     */
    static DjState dj(ServerPlayer p) {
        return Casino.view(p, DjState::read);
    }

    @Test
    void djListsSendsAndPlaysTheQueueAndSkipsByVote() throws Exception {
        station("dj_booth");
        ServerPlayer deck = guest("Deck", 1), fan = guest("Fan", 10), far = guest("Far", 100);
        // Clicking the booth puts Deck into a stance and sends the library, with both tracks in
        // index order.
        Casino.click(level, deck, AT, Direction.UP);
        assertTrue(Casino.last(deck, StanceNet.Stance.class).on());
        assertEquals(List.of(new DjNet.Track(A, "Alpha", "chill", 3), new DjNet.Track("0000000000b2", "Beta", "loud", 2)),
                Casino.last(deck, DjNet.Library.class).tracks());

        // Any player may ask for a track's audio; 70,000 bytes arriving in exactly three chunks
        // means Dj.CHUNK is at least 23,334 and below 35,000.
        host.clientSends(fan, new DjNet.Need(A, Dj.AUDIO));
        List<DjNet.Chunk> chunks = sent(fan, DjNet.Chunk.class);
        assertEquals(3, chunks.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // Each chunk must start where the previous ones ended and carry the full size, so joining
        // them in order rebuilds the file.
        for (DjNet.Chunk c : chunks) {
            assertTrue(c.data().length <= Dj.CHUNK);
            assertEquals(joined.size(), c.offset());
            assertEquals(audioA.length, c.total());
            joined.writeBytes(c.data());
        }
        assertArrayEquals(audioA, joined.toByteArray());

        // Power on, then queue Alpha and Beta; the first queued track starts on the next tick and
        // Beta is left waiting.
        Casino.act(host, deck, AT, Dj.POWER, 0, 0);
        Casino.act(host, deck, AT, Dj.QUEUE, Dj.number(A), 0);
        Casino.act(host, deck, AT, Dj.QUEUE, Dj.number(B), 0);
        host.tick(1);
        DjState s = dj(fan);
        assertTrue(s.playing());
        assertEquals(List.of(A, "Alpha", "Ann", "Beta"), List.of(s.id(), s.title(), s.credit(), s.queue().get(0)));
        // The state carries the SHA-1 of the audio as lower-case hex, against which a client can
        // check the file it downloaded.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(audioA)), s.sha1());
        assertEquals(B, s.nextId());
        // Deck at 1 block and Fan at 10 count as listeners, so two votes are needed to skip; Far
        // at 100 is sent no view at all.
        assertEquals(2, s.needed());
        assertTrue(sent(far, CasinoNet.View.class).isEmpty());

        // Two listeners: one vote is not enough, the second skips to Beta.
        Casino.act(host, fan, AT, Dj.SKIP, 0, 0);
        host.tick(1);
        assertEquals(List.of(A, 1), List.of(dj(fan).id(), dj(fan).votes()));
        Casino.act(host, deck, AT, Dj.SKIP, 0, 0);
        host.tick(1);
        assertEquals(List.of(B, 0, List.of()), List.of(dj(fan).id(), dj(fan).votes(), dj(fan).queue()));
        // Beta runs its 2 seconds, then nothing is left.
        host.tick(40);
        assertTrue(dj(fan).on());
        assertFalse(dj(fan).playing());
    }

    @Test
    void djIgnoresUnknownIdsKindsAndFarVoters() {
        station("dj_booth");
        ServerPlayer deck = guest("Deck", 1), far = guest("Far", 100);
        Casino.click(level, deck, AT, Direction.UP);
        // An id not in the library, a path in place of an id, and an unknown kind (7) are each
        // dropped without any chunk being sent.
        for (DjNet.Need bad : List.of(new DjNet.Need("0000000000c3", Dj.AUDIO), new DjNet.Need("../index.json", Dj.AUDIO),
                new DjNet.Need(A, 7)))
            host.clientSends(far, bad);
        assertTrue(sent(far, DjNet.Chunk.class).isEmpty());
        Casino.act(host, deck, AT, Dj.POWER, 0, 0);
        Casino.act(host, deck, AT, Dj.QUEUE, Dj.number(A), 0);
        // 0xc3 is not the number of any track in the index, so the queue move is refused with a
        // note and the queue stays empty.
        Casino.act(host, deck, AT, Dj.QUEUE, 0xc3, 0);
        assertEquals("That move is not open now.", Casino.note(deck));
        host.tick(1);
        assertEquals(List.of(), dj(deck).queue());
        // Far is outside the listener range, so its skip vote is refused and Alpha keeps playing.
        Casino.act(host, far, AT, Dj.SKIP, 0, 0);
        assertEquals("That move is not open now.", Casino.note(far));
        host.tick(1);
        assertEquals(A, dj(deck).id());
    }

    @Test
    void djRadioPlaysAFeelAndPowerStops() {
        station("dj_booth");
        ServerPlayer deck = guest("Deck", 1);
        Casino.click(level, deck, AT, Direction.UP);
        Casino.act(host, deck, AT, Dj.POWER, 0, 0);
        // Tuning to a track switches the booth to radio on that track's feel; Beta is the only
        // loud track, so it is both playing and next.
        Casino.act(host, deck, AT, Dj.TUNE, Dj.number(B), 0);
        host.tick(1);
        DjState s = dj(deck);
        assertEquals(List.of("loud", B, B), List.of(s.radio(), s.id(), s.nextId()));
        // Tuning to -1 leaves the radio; powering off then resets the state to QUIET's radio and
        // an empty track id.
        Casino.act(host, deck, AT, Dj.TUNE, -1, 0);
        Casino.act(host, deck, AT, Dj.POWER, 0, 0);
        host.tick(1);
        assertEquals(DjState.QUIET.radio(), dj(deck).radio());
        assertFalse(dj(deck).on());
        assertEquals("", dj(deck).id());
    }

    /** A PNG-signed strip of {@code n} bytes. */
    static byte[] strip(int n) {
        // Random bytes with the eight-byte PNG file signature written over the start, which is
        // enough for a signature check to accept them.
        byte[] b = bytes(n, 9);
        System.arraycopy(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, b, 0, 8);
        return b;
    }

    /**
     * Splits the image into of pieces of Photo.PIECE bytes each, cuts the last one short at the
     * end of the array, and sends them in order.
     */
    void upload(ServerPlayer p, byte[] png, int of) {
        for (int i = 0; i < of; i++)
            host.clientSends(p, new PhotoNet.Upload(AT, i, of, Arrays.copyOfRange(png, i * Photo.PIECE,
                    Math.min(png.length, (i + 1) * Photo.PIECE))));
    }

    ServerPlayer sitForPhotos() {
        station("photo_booth");
        // Standing half a block east of the booth, the sitter's click on its north face puts them
        // in seat 0, which starts a photo session.
        ServerPlayer sitter = guest("Sitter", 0.5);
        Casino.click(level, sitter, AT, Direction.NORTH);
        assertEquals(0, Casino.last(sitter, CasinoNet.Seated.class).seat());
        return sitter;
    }

    @Test
    void photoSessionKeepsTheStripPrintsItAndAnswersAnAsk() {
        ServerPlayer sitter = sitForPhotos();
        PhotoNet.State s = Casino.view(sitter, PhotoNet.State::read);
        assertEquals(sitter.getUUID(), s.subject());
        // The session starts on the tick of the click, with the sitter as subject.
        assertEquals(level.getGameTime(), s.startedAt());
        // Uploads are taken only after the last shot, so the test waits until the tick at which
        // that shot is scheduled.
        host.tick((int) Photo.shotAt(Photo.SHOTS - 1));
        byte[] png = strip(50_000);
        // 50,000 bytes in three pieces needs Photo.PIECE to be at least 16,667; the accepted
        // upload sends no note.
        upload(sitter, png, 3);
        assertNull(Casino.note(sitter));
        // The strip is printed only after WAIT_FOR_PRINT ticks: one tick early, the first slot is
        // still empty.
        host.tick(Photo.WAIT_FOR_PRINT - 1);
        assertTrue(sitter.getInventory().getItem(0).isEmpty());
        host.tick(1);
        ItemStack printed = sitter.getInventory().getItem(0);
        assertSame(CylaRoBlocks.PHOTO_STRIP.get(), printed.getItem());
        // The printed strip stores the photo's id, which must pass Photo.id's format check.
        String id = PhotoStripItem.photo(printed);
        assertTrue(Photo.id(id));

        // Any player, even 200 blocks away, can ask for a photo by id and gets the stored PNG back
        // unchanged.
        ServerPlayer friend = guest("Friend", 200);
        host.clientSends(friend, new PhotoNet.Ask(id));
        PhotoNet.Picture picture = Casino.last(friend, PhotoNet.Picture.class);
        assertEquals(id, picture.id());
        assertArrayEquals(png, picture.png());
    }

    @Test
    void photoRefusesPiecesOutOfLineNonPngAndPathsInAnAsk() throws IOException {
        ServerPlayer sitter = sitForPhotos();
        String refused = "That piece of the photo was refused.";
        // Before the last shot, nothing is taken.
        upload(sitter, strip(100), 1);
        // A piece sent before the last shot is refused.
        assertEquals(refused, Casino.note(sitter));
        host.tick((int) Photo.shotAt(Photo.SHOTS - 1));
        // Whole but not a PNG; then the same piece twice, and a piece claiming another count.
        host.clientSends(sitter, new PhotoNet.Upload(AT, 0, 1, new byte[100]));
        // A single whole piece of zero bytes lacks the PNG signature and is refused.
        assertEquals(refused, Casino.note(sitter));
        // Clears the log so the next note check sees only replies to the sends that follow.
        sitter.connection.sent.clear();
        PhotoNet.Upload first = new PhotoNet.Upload(AT, 0, 2, Arrays.copyOf(strip(30_000), Photo.PIECE));
        host.clientSends(sitter, first);
        assertNull(Casino.note(sitter));
        // Resending piece 0, and sending a piece that claims three pieces when the upload began
        // with two, are both refused.
        for (PhotoNet.Upload bad : List.of(first, new PhotoNet.Upload(AT, 1, 3, new byte[10]))) {
            sitter.connection.sent.clear();
            host.clientSends(sitter, bad);
            assertEquals(refused, Casino.note(sitter));
        }
        // The upload was never completed, so nothing is printed and no photos folder is created.
        host.tick(Photo.WAIT_FOR_PRINT + 1);
        assertTrue(sitter.getInventory().getItem(0).isEmpty());
        assertFalse(Files.exists(dir.resolve("cylaro/photos")));

        // An ask with a path: nothing read, nothing sent, even for a file that is there.
        Files.createDirectories(dir.resolve("cylaro/photos"));
        // A PNG-signed file sits where "../x.png" would resolve from the photos folder, so a reply
        // would show that the path was followed.
        Files.write(dir.resolve("cylaro/x.png"), strip(20));
        for (String bad : List.of("../x", "../x.png", "/etc/passwd"))
            host.clientSends(sitter, new PhotoNet.Ask(bad));
        // Each asked name is a path, not a photo id, so no Picture is sent.
        assertNull(Casino.last(sitter, PhotoNet.Picture.class));
    }
}
