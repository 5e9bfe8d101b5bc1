/*
 * Runs the plugin end to end: each test feeds lines of console actions to a new Server built over
 * the classes folder, captures all printed output and looks for expected lines in it. start()
 * wipes the plugins folder and redirects System.out before each test, and restore() puts it back
 * afterwards. The folder is not wiped between run() calls within one test, so a second call acts
 * as a server restart over what the first one saved.
 */
package com.dalleto.marryme;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the plugin through the server stand-in, from target/classes, as a server loads it; works in target/. */
class MarryMeTest {
    /**
     * Relative to the working directory, this is the data folder the Server gives a plugin named
     * MarryMe, so a test can read it after a run or seed it before one.
     */
    private static final Path CONFIG = Path.of("plugins/MarryMe/config.yml");
    /**
     * Shared by every run() in a test; run() resets it first, so each call returns only its own
     * output.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final PrintStream console = System.out;

    @BeforeEach
    void start() throws IOException {
        clean();
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void restore() {
        System.setOut(console);
    }

    private static void clean() throws IOException {
        // Files.walk throws on a missing start folder, and there is none before the first run.
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                // Reverse order puts each path after its children, so files and subfolders go
                // before the folder that holds them; File.delete fails on a folder that is not
                // empty.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    private String run(String... lines) throws Exception {
        output.reset();
        Server server = new Server(new File("classes"));
        for (String line : lines) {
            server.handle(line);
        }
        // Calls the plugin's onDisable before the buffer is read, so anything printed there is
        // included too.
        server.stop();
        return output.toString(StandardCharsets.UTF_8);
    }

    private static void has(String output, String... lines) {
        for (String line : lines) {
            // Adding \n requires the text to end a printed line, so text that is only the start of
            // a longer line does not count.
            assertTrue(output.contains(line + "\n"), () -> "no line «" + line + "» in:\n" + output);
        }
    }

    private static void hasNot(String output, String text) {
        assertFalse(output.contains(text), () -> "«" + text + "» in:\n" + output);
    }

    @Test
    void startWritesTheConfigAndKeepsTheOwnersValue() throws Exception {
        has(run(), "MarryMe 1.0 enabled");
        String config = Files.readString(CONFIG);
        assertTrue(config.startsWith("# Thanks for downloading this plugin.\n# You define how many hits"), config);
        assertTrue(config.contains("\nMarryMe:\n  hitsToSeparation: 10\n"), config);
        // Replacing the value with 3 and restarting checks that the plugin keeps an existing value
        // instead of putting the default of 10 back.
        Files.writeString(CONFIG, "MarryMe:\n  hitsToSeparation: 3\n");
        run();
        assertTrue(Files.readString(CONFIG).contains("  hitsToSeparation: 3\n"));
    }

    @Test
    void marryAloneListsTheCommands() throws Exception {
        String out = run("join Alice", "Alice /marry");
        has(out, "[Alice] /marry <FULL PLAYERNAME> = Marry someone.", "[Alice] /marry list names = Shows the current couples (names)");
        hasNot(out, "You are married with");
    }

    @Test
    void proposalReachesThePlayerNamedUnlessRefused() throws Exception {
        // In order: lower-case alice is still Alice herself, Eve is not online, and two names get
        // the usage line. While Bob's proposal is pending, Alice can't propose again and Carol
        // can't propose to Bob. After Bob accepts, Alice is taken for both Carol and herself.
        has(run("join Alice", "join Bob", "join Carol", "join Dave",
                "Alice /marry alice", "Alice /marry Eve", "Alice /marry Bob Carol",
                "Alice /marry Bob", "Alice /marry Carol", "Carol /marry Bob", "Dave /marry Alice",
                "Bob /accept", "Carol /marry Alice", "Alice /marry Carol"),
                "[Alice] [MarryMe] You cant marry yourself.",
                "[Alice] [MarryMe] Can't find this player.",
                "[Alice] [MarryMe] Usage: /marry <PLAYER>",
                "[Alice] [MarryMe] You want to marry Bob",
                "[Bob] [MarryMe] Alice want to Marry you.",
                "[Bob] /accept or /deny",
                "[Alice] [MarryMe] You are already in Marriage.",
                "[Carol] [MarryMe] Another Person want to Marry Bob",
                "[Dave] [MarryMe] Another Person want to Marry Alice",
                "[Carol] [MarryMe] Alice already has a Minecraft Partner",
                "[Alice] [MarryMe] You already have a Minecraft Partner.");
    }

    @Test
    void acceptMakesPartnersThatARestartKeeps() throws Exception {
        has(run("join Alice", "join Bob", "Bob /accept", "Alice /marry Bob", "Bob /accept"),
                "[Bob] [MarryMe] No one wants to marry you.",
                "[Alice] [MarryMe] Bob is now your Minecraft Partner",
                "[Bob] [MarryMe] Alice is now your Minecraft Partner");
        has(run("join Alice", "Alice /marry"), "[Alice] You are married with Bob");
    }

    @Test
    void denyEndsTheProposal() throws Exception {
        has(run("join Alice", "join Bob", "Alice /marry Bob", "Bob /deny", "Bob /accept", "Alice /marry Bob"),
                "[Alice] [MarryMe] Bob doesn't want to marry you.",
                "[Bob] [MarryMe] You don't want to marry Alice",
                "[Bob] [MarryMe] No one wants to marry you.",
                "[Alice] [MarryMe] You want to marry Bob");
    }

    @Test
    void byebyePartsTheCoupleWithThePartnerOnlineOrNot() throws Exception {
        has(run("join Alice", "join Bob", "Alice /marry Bob", "Bob /accept", "Alice /byebye Bob", "Alice /byebye", "Alice /byebye"),
                "[Alice] [MarryMe] Please don't include any names.",
                "[Bob] [MarryMe] Alice is no longer your Minecraft Partner.",
                "[Alice] [MarryMe] Bob is no longer your Minecraft Partner.",
                "[Alice] [MarryMe] You don't have a Minecraft Partner");
        // Bob leaves and Bobby joins, so a lookup that matched Bob by prefix would find the wrong
        // player. The couple must still part with Bob offline, and Bob finds no partner when he
        // comes back.
        String out = run("join Alice", "join Bob", "Alice /marry Bob", "Bob /accept", "quit Bob", "join Bobby", "Alice /byebye", "join Bob", "Bob /byebye");
        has(out, "[Alice] [MarryMe] Bob is no longer your Minecraft Partner.", "[Bob] [MarryMe] You don't have a Minecraft Partner");
    }

    @Test
    void listCountsAndNamesEachCoupleOnce() throws Exception {
        String out = run("join Alice", "join Bob", "join Carol", "join Dave", "Alice /marry Bob", "Bob /accept",
                "Carol /marry Dave", "Dave /accept", "Alice /marry list", "Alice /marry list names");
        has(out, "[Alice] [MarryMe] There are 2 Minecraft couples.",
                "[Alice] [MarryMe] Alice is married with Bob", "[Alice] [MarryMe] Carol is married with Dave");
        hasNot(out, "Bob is married with");
    }

    @Test
    void giveMovesTheItemInHandToThePartner() throws Exception {
        // Alice holds the same stack as the one Bob gave her, which stays with her
        String out = run("join Alice", "join Bob", "Alice /marry give", "Alice /marry Bob", "Bob /accept", "Alice /marry give",
                "Alice hold 1 1", "Bob hold 264 3", "Bob /marry give", "Alice hold 264 3", "Alice /marry give", "Alice inventory", "Bob inventory",
                "quit Bob", "join Bobby", "Alice hold 1 1", "Alice /marry give");
        // The stack in hand leaves the giver. Bob's 264x3 lands in Alice's second slot, behind the
        // 1x1 in her hand, and the 264x3 she then holds goes to Bob, so each prints one 264x3.
        has(out, "[Alice] [MarryMe] You don't have a Minecraft Partner.",
                "[Alice] [MarryMe] You don't hold anything in your hand.",
                "[Bob] [MarryMe] Alice did you send something.",
                "[Alice] [MarryMe] You sent something to Bob.",
                "Alice holds [264x3]", "Bob holds [264x3]",
                "[Alice] [MarryMe] Your Minecraft Partner is offline.");
        // still partners: 36 gifts fill the partner's inventory, and the 37th is refused
        String[] gifts = Stream.concat(Stream.of("join Alice", "join Bob"), IntStream.rangeClosed(1, 37).boxed()
                .flatMap(type -> Stream.of("Alice hold " + type + " 1", "Alice /marry give"))).toArray(String[]::new);
        // The couple saved by the first run are still partners. A new Bob has 36 empty slots, so
        // gifts 1 to 36 fill them and gift 37 finds no room.
        out = run(gifts);
        has(out, "[Alice] [MarryMe] The inventory of your partner is full", "[Bob] [MarryMe] Your inventory is full");
    }

    @Test
    void onlyPlayersWithThePermissionMayUseACommand() throws Exception {
        has(run("console /marry"), "[console] [MarryMe] Only players can execute this command.");
        output.reset();
        // Built by hand rather than through run() so that a permission can be taken away between
        // the join and the command.
        Server server = new Server(new File("classes"));
        server.handle("join Alice");
        // Each joining player gets its own copy of the server's default permissions, so this
        // affects Alice alone.
        server.getPlayerExact("Alice").permissions.remove("MarryMe.marry");
        server.handle("Alice /marry");
        has(output.toString(StandardCharsets.UTF_8), "[Alice] [MarryMe] You don't have the permission.");
    }

    @Test
    void partnersCantHurtEachOther() throws Exception {
        // Alice's blow and arrow on Bob are cancelled, but Carol's blow goes through. Alice's
        // potion leaves Bob at intensity 0 and Carol at 1, with the effect played at the fixed eye
        // location Player gives.
        has(run("join Alice", "join Bob", "join Carol", "Alice /marry Bob", "Bob /accept",
                "Alice hit Bob", "Alice shoot Bob", "Carol hit Bob", "Alice splash Bob Carol"),
                "[Alice] [MarryMe] You can't kill your Minecraft Partner",
                "effect POTION_BREAK (5) at 0.0, 65.62, 0.0",
                "hit on Bob cancelled", "shoot on Bob cancelled", "hit on Bob went through",
                "splash on Bob: intensity 0.0", "splash on Carol: intensity 1.0");
    }

    @Test
    void tooManyBlowsPartTheCoupleUnlessSeparationIsOff() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Seeded before the first start, so the plugin reads a limit of 2 instead of writing the
        // default.
        Files.writeString(CONFIG, "MarryMe:\n  hitsToSeparation: 2\n");
        String[] lines = {"join Alice", "join Bob", "Alice /marry Bob", "Bob /accept", "Alice hit Bob", "Alice hit Bob", "Alice hit Bob", "Bob /byebye"};
        has(run(lines),
                "[Alice] [MarryMe] You were too brutal to your partner!",
                "[Alice] [MarryMe] Bob is no longer your Minecraft Partner.",
                "[Bob] [MarryMe] Your partner was too brutal to you!",
                "[Bob] [MarryMe] Alice is no longer your Minecraft Partner.",
                "[Bob] [MarryMe] You don't have a Minecraft Partner");
        // Wipes both the config and the couple, so the same lines run again from scratch under a
        // limit of 0.
        clean();
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, "MarryMe:\n  hitsToSeparation: 0\n");
        // A limit of 0 must turn separation off, so no blow parts the couple.
        hasNot(run(lines), "too brutal");
    }

    @Test
    void aProposalEndsWhenItsReceiverLeaves() throws Exception {
        // Bob's leaving ends Alice's proposal, so she may propose to Carol. Bob comes back with
        // nothing to accept and is free to propose himself.
        has(run("join Alice", "join Bob", "join Carol", "Alice /marry Bob", "quit Bob", "Alice /marry Carol", "join Bob", "Bob /accept", "join Dave", "Bob /marry Dave"),
                "[Alice] [MarryMe] You want to marry Carol",
                "[Bob] [MarryMe] No one wants to marry you.",
                "[Bob] [MarryMe] You want to marry Dave");
    }

    @Test
    void acceptAndDenyWorkAfterTheProposerLeft() throws Exception {
        // Alice being offline must not stop Bob from answering her proposal.
        has(run("join Alice", "join Bob", "Alice /marry Bob", "quit Alice", "Bob /deny"), "[Bob] [MarryMe] You don't want to marry Alice");
        has(run("join Alice", "join Bob", "Alice /marry Bob", "quit Alice", "Bob /accept"), "[Bob] [MarryMe] Alice is now your Minecraft Partner");
        has(run("join Alice", "Alice /marry"), "[Alice] You are married with Bob");
    }
}
