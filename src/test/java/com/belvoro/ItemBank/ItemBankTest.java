package com.belvoro.ItemBank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/** Each job as a server runs it: the plugin built in target/classes, loaded by the stand-in server. */
public class ItemBankTest {
    /**
     * JUnit gives each test a fresh root and deletes it afterwards, so no data file leaks from one
     * test into another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Receives everything the server prints, player messages and inventory dumps alike; start and
     * run reset it so that tests compare only new output.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    /**
     * Replaced by each start, so a second start in one test drops the first server but keeps the
     * folder it wrote to.
     */
    private StandInServer server;

    /**
     * Resolves a name against the plugin's data folder under the temporary root, so
     * "data/Steve.yml" and "BuyData/0.yml" land where the plugin reads them.
     */
    private File file(String name) {
        return new File(folder.getRoot(), "plugins/ItemBank/" + name);
    }

    /**
     * Parent folders are made first because nested names such as data/ or BuyData/ do not exist
     * before the plugin has run; Files.write ends every line, the last included, with a line
     * separator.
     */
    private void write(String name, String... lines) throws IOException {
        file(name).getParentFile().mkdirs();
        Files.write(file(name).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Formats as yyyyMMdd, for example 20240105 with no dashes, the key form the BuyData files
     * use, unlike the lastUpdate values, which tests write through LocalDate.toString with dashes.
     */
    private static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** Enables the plugin in a new server, then runs the lines; returns all that was printed. */
    private String start(String... lines) throws Exception {
        // Clears output left from a previous server so that the enable message counts in this
        // start's result.
        bytes.reset();
        // The autoflush PrintStream writes each println into bytes at once, so run can read the
        // output right after the lines are handled.
        server = new StandInServer(folder.getRoot(), new PrintStream(bytes, true, "UTF-8"));
        // Loads the compiled classes and resources from target/classes, so the plugin must be
        // built before these tests run.
        server.load(new File("target/classes"));
        return run(lines);
    }

    private String run(String... lines) throws Exception {
        for (String line : lines) {
            server.handle(line);
        }
        // Reading and then resetting makes successive run calls return disjoint output.
        String out = bytes.toString("UTF-8");
        bytes.reset();
        return out;
    }

    /**
     * Opening the bank and clicking slot 50 shows both GUIs, so one start proves the default files
     * were copied and both the bank and the shop entries were read.
     */
    @Test
    public void enableCopiesTheDataFilesAndLoadsEveryItem() throws Exception {
        String out = start("join Steve ItemBank.use", "chat Steve /ibank bank", "click Steve 50");
        assertTrue(out.contains("[ItemBank] 插件已加载."));
        for (String name : new String[] {"config.yml", "Limit.yml", "One.yml", "vip.yml", "Lottery.yml"}) {
            assertTrue(name, file(name).isFile());
        }
        assertTrue(out.contains("2: IRON_INGOT:0 x1 铁锭"));
        assertTrue(out.contains("0: DIAMOND:0 x1 钻石 | 兑换一颗钻石 | 本物品剩余5个/1天[个人]"));
        assertTrue(out.contains("9: CHEST:0 x1 幸运抽奖"));
    }

    /**
     * The console case compares the whole output: the reload command sent without a player prints
     * exactly one line.
     */
    @Test
    public void commandErrorsAndHelp() throws Exception {
        start("join Steve ItemBank.use");
        assertTrue(run("chat Steve /ibank").contains("[Steve] /ibank bank  - 打开物资银行界面"));
        assertTrue(run("chat Steve /ibank help").contains("[Steve] /ibank add  - 增加减少积分"));
        assertTrue(run("chat Steve /ibank pay").contains("[Steve] [警告] 子命令pay不存在."));
        assertTrue(run("chat Steve /ibank bank 2").contains("[Steve] [警告] 输入的参数数量错误(最小1最大1)"));
        assertTrue(run("chat Steve /ibank add Steve 5").contains("[Steve] [警告] 你没有权限执行此命令!"));
        assertEquals("[CONSOLE] 此指令无法在控制台执行\n", run("ibank reload"));
    }

    /**
     * The user file is two days old, so a payout is due; 10.0 + 2.0 + 1.0 gives 13.0, with the
     * bonus from the two vip permissions counted once.
     */
    @Test
    public void joinPaysDailyPointsWithTheLargestVipBonus() throws Exception {
        write("data/Steve.yml", "Steve:", "  points: 10.0", "  lastUpdate: '" + LocalDate.now().minusDays(2) + "'",
                "  ownItem:", "    STONE,0: 1000");
        String out = start("join Steve ItemBank.use ItemBank.vip ItemBank.svip", "chat Steve /ibank bank");
        assertTrue(out.contains("[Steve] 成功领取今日物资银行2.0 + 1.0积分"));
        assertTrue(out.contains("当前积分:13.0"));
    }

    /**
     * Ten stone at a unit price of 0.1 give 1.0 point; because lastUpdate is saved as today,
     * rejoining pays no daily points.
     */
    @Test
    public void quitSavesTheUserFile() throws Exception {
        start("join Steve ItemBank.use", "give Steve stone 10", "chat Steve /ibank bank", "click Steve 48");
        run("quit Steve");
        String saved = read("data/Steve.yml");
        assertTrue(saved, saved.contains("points: 1.0") && saved.contains("STONE,0: 10")
                && saved.contains("lastUpdate: '" + LocalDate.now() + "'"));
        String out = run("join Steve ItemBank.use", "chat Steve /ibank bank");
        assertFalse(out.contains("成功领取"));
        assertTrue(out.contains("0: STONE:0 x1 石头 | 存量: 10 |"));
    }

    /**
     * The leaderboard lists the top entries, a blank line, then the viewer's own rank, here NO.2
     * Steve; slot 53 holds no next-page button because everything fits on one page.
     */
    @Test
    public void bankGuiShowsItemsPointsAndLeaderboard() throws Exception {
        write("data/Alex.yml", "Alex:", "  points: 50.0");
        write("data/Steve.yml", "Steve:", "  points: 20.0", "  lastUpdate: '" + LocalDate.now() + "'",
                "  ownItem:", "    STONE,0: 100");
        String out = start("tick", "join Steve ItemBank.use", "chat Steve /ibank bank");
        assertTrue(out.contains("0: STONE:0 x1 石头 | 存量: 100 | 单价: 0.1 | 可取出: 1组 | 左键取出一组 右键尽量取出"));
        assertTrue(out.contains("48: CHEST:0 x1 存入物品 | 将背包中可存入的物品全部存入"));
        assertTrue(out.contains("49: BOOK_AND_QUILL:0 x1 积分排行榜 | NO.1 Alex --- 50.0 | NO.2 Steve --- 20.0 |    "
                + "| NO.2 Steve --- 20.0"));
        assertTrue(out.contains("50: ENDER_CHEST:0 x1 积分商店 | 积分兑换奖励物品 | 当前积分:20.0 | 每日递增积分:0.1 + 0.0"));
        assertFalse(out.contains("53: SLIME_BALL"));
    }

    /**
     * Prices shown here: iron 60.0 / 30 = 2.0, stone 0.1 each, paid per stack of 64 and then 36,
     * wool 0.5; the total is 60 + 6.4 + 3.6 + 5.0 = 75.0. Renamed stone and unpriced dirt stay in
     * slots 3 and 4.
     */
    @Test
    public void depositTakesPricedItemsAndLeavesTheRest() throws Exception {
        String out = start("join Steve ItemBank.use", "give Steve iron_ingot 30", "swap Steve", "give Steve stone 100",
                "give Steve wool 10 14", "give Steve stone 5 0 宝石", "give Steve dirt 3", "chat Steve /ibank bank",
                "click Steve 48", "inv Steve");
        assertTrue(out.contains("[Steve] [物资银行] 已存入IRON_INGOTx30获得积分60.0\n"
                + "[Steve] [物资银行] 已存入STONEx64获得积分6.4\n[Steve] [物资银行] 已存入STONEx36获得积分3.6\n"
                + "[Steve] [物资银行] 已存入WOOLx10获得积分5.0\n"));
        assertTrue(out.contains("当前积分:75.0"));
        assertTrue(out.contains("== Steve's inventory\n  3: STONE:0 x5 宝石\n  4: DIRT:0 x3\n  == open"));
    }

    /**
     * Ender pearls stack to 16, and 2048 dirt fill slots 0-31, which leaves slots 32-35 free.
     * Costs run 10% above the price: 16 × 2.0 × 1.1 = 35.2 and 64 × 0.1 × 1.1 = 7.04. The right
     * click takes 128 stone, as much as the two remaining free slots hold. The points left are 100
     * - 56.32 = 43.68, and the stone left is 200 - 192 = 8.
     */
    @Test
    public void withdrawChargesAndFitsTheFreeSlots() throws Exception {
        write("config.yml", new String(Files.readAllBytes(new File("src/main/resources/config.yml").toPath()),
                StandardCharsets.UTF_8).replace("IRON_INGOT", "ENDER_PEARL"));
        write("data/Steve.yml", "Steve:", "  points: 100.0", "  lastUpdate: '" + LocalDate.now() + "'",
                "  ownItem:", "    STONE,0: 200", "    ENDER_PEARL,0: 40");
        String out = start("join Steve ItemBank.use", "give Steve dirt 2048", "chat Steve /ibank bank",
                "click Steve 2 left", "click Steve 0 left", "click Steve 0 right", "inv Steve");
        assertTrue(out.contains("2: ENDER_PEARL:0 x1 铁锭 | 存量: 40 | 单价: 2.0 | 可取出: 2组"));
        assertTrue(out.contains("[Steve] [物资银行] 已取出ENDER_PEARLx16消耗积分35.2"));
        assertTrue(out.contains("[Steve] [物资银行] 已取出STONEx64消耗积分7.04"));
        assertTrue(out.contains("[Steve] [物资银行] 已取出STONEx128消耗积分14.08"));
        assertTrue(out.contains("  32: ENDER_PEARL:0 x16\n  33: STONE:0 x64\n  34: STONE:0 x64\n  35: STONE:0 x64\n  =="));
        assertTrue(out.contains("0: STONE:0 x1 石头 | 存量: 8 |"));
        assertTrue(run("chat Steve /ibank bank").contains("当前积分:43.68"));
    }

    /**
     * One stack of stone costs 7.04, above the 1.0 held; 2304 dirt are 36 stacks of 64 and fill
     * every main slot.
     */
    @Test
    public void withdrawRefusals() throws Exception {
        write("data/Steve.yml", "Steve:", "  points: 1.0", "  lastUpdate: '" + LocalDate.now() + "'",
                "  ownItem:", "    STONE,0: 200");
        start("join Steve ItemBank.use", "chat Steve /ibank bank");
        assertTrue(run("click Steve 1").contains("[Steve] [物资银行] 你尚未存入过此类物品,无法取出."));
        assertTrue(run("click Steve 0").contains("[Steve] [物资银行] 剩余积分不足,无法取出."));
        assertTrue(run("give Steve dirt 2304", "click Steve 0").contains("[Steve] [物资银行] 背包中空余格子不足,无法取出."));
    }

    /**
     * Lottery slot 50 lies past the first page's 45 slots, so it shows as slot 5 on page two; slot
     * 53 moves forward, 45 moves back, and 49 switches to the bank.
     */
    @Test
    public void pagesAndSwitchingBetweenBankAndShop() throws Exception {
        write("Lottery.yml", "50:", "  type: APPLE", "  data: 0", "  price: 1", "  display: '&a苹果抽奖'",
                "  Award:", "    a:", "      Weight: 1", "      Command: ['give [player] apple 1']");
        start("join Steve ItemBank.use", "chat Steve /ibank bank");
        String shop = run("click Steve 50");
        assertTrue(shop.contains("== Steve sees 积分商店") && shop.contains("53: SLIME_BALL:0 x1 下一页"));
        String second = run("click Steve 53");
        assertTrue(second.contains("5: APPLE:0 x1 苹果抽奖") && second.contains("45: SLIME_BALL:0 x1 上一页"));
        assertTrue(run("click Steve 45").contains("0: DIAMOND:0 x1 钻石"));
        assertTrue(run("click Steve 49").contains("== Steve sees 物资银行"));
    }

    /**
     * Today's records leave 5 - 2 = 3 diamonds for Steve and 10 - 4 = 6 nether stars for the whole
     * server.
     */
    @Test
    public void shopGuiShowsWhatIsLeftOfTheLimits() throws Exception {
        write("BuyData/0.yml", "'" + day(0) + "': ['Steve|2']");
        write("BuyData/2.yml", "'" + day(0) + "': ['Alex|4']");
        String out = start("join Steve ItemBank.use", "chat Steve /ibank shop");
        assertTrue(out.contains("0: DIAMOND:0 x1 钻石 | 兑换一颗钻石 | 本物品剩余3个/1天[个人]\n"));
        assertTrue(out.contains("1: BREAD:0 x1 面包 | 兑换一个面包 | 本物品可以无限兑换\n"));
        assertTrue(out.contains("2: NETHER_STAR:0 x1 下界之星 | 每次只能兑换一个 | 本物品剩余6个/月[全服] | 本物品可以无限兑换\n"));
        assertTrue(out.contains("9: CHEST:0 x1 幸运抽奖 | 随机获得铁锭或钻石 | 本物品可以无限抽\n"));
        assertTrue(out.contains("49: CHEST:0 x1 物资银行\n"));
    }

    /**
     * Each command of a purchase waits 20 ticks after the one before it. The diamond costs 100, as
     * the disable test shows, so 1000 - 580 = 420 leaves 320 for the 64 bread.
     */
    @Test
    public void buyChargesPointsAndRunsTheCommandsASecondApart() throws Exception {
        start("join Steve ItemBank.use ItemBank.admin", "chat Steve /ibank add Steve 1000", "chat Steve /ibank shop");
        assertTrue(run("click Steve 0").contains("[Steve] [物资银行] 已兑换钻石x1"));
        assertTrue(run("tick 20").endsWith("\n[CONSOLE] give Steve diamond 1\n"));
        assertEquals("[Steve] 钻石已发放\n", run("tick 20"));
        assertTrue(run("click Steve 1 right").contains("[Steve] [物资银行] 已兑换面包x64"));
        String out = run("tick 20", "inv Steve", "chat Steve /ibank bank");
        assertTrue(out.contains("  0: DIAMOND:0 x1\n  1: BREAD:0 x64\n"));
        assertTrue(out.contains("当前积分:580.0"));
    }

    /**
     * Limit.yml entries read item|window|count, where window a counts all time; One.yml caps item
     * 2 at one per click. A right click asking for more is trimmed to what is left.
     */
    @Test
    public void purchaseLimits() throws Exception {
        write("Limit.yml", "Limit: ['0|1|5']", "Global: ['1|a|10']");
        write("One.yml", "One: [2]");
        start("join Steve ItemBank.use ItemBank.admin", "chat Steve /ibank add Steve 100000", "chat Steve /ibank shop");
        String out = run("click Steve 0 right");
        assertTrue(out.contains("只能购买5个") && out.contains("已兑换钻石x5"));
        assertTrue(run("click Steve 0").contains("[Steve] [物资银行] 已到达兑换上限 请过几天再试试"));
        out = run("click Steve 1 right");
        assertTrue(out.contains("只能购买10个") && out.contains("已兑换面包x10"));
        assertTrue(run("click Steve 1").contains("[Steve] [物资银行] 已到达兑换上限 "));
        assertTrue(run("click Steve 2 right").contains("已兑换下界之星x1"));
        run("chat Steve /ibank add Steve -100000");
        assertTrue(run("click Steve 2").contains("[Steve] [物资银行] 积分不足,无法兑换此物品."));
    }

    /**
     * Only records inside each window count: 5 - 3 = 2 in two days, with the record five days old
     * excluded; the eight- and forty-day records fall out of the week and month, which gives 10 -
     * 2 = 8 each, while all time counts 2 + 3, which leaves 5.
     */
    @Test
    public void buyDataCountsTheDayWindowAndTheWeekMonthAndAll() throws Exception {
        write("Limit.yml", "Limit: ['0|2|5']", "Global: ['1|w|10', '2|m|10', '9|a|10']");
        write("BuyData/0.yml", "'" + day(1) + "': ['Steve|3']", "'" + day(5) + "': ['Steve|10']");
        for (String id : new String[] {"2", "9"}) {
            write("BuyData/" + id + ".yml", "'" + day(0) + "': ['Alex|2']", "'" + day(40) + "': ['Alex|3']");
        }
        write("BuyData/1.yml", "'" + day(0) + "': ['Alex|2']", "'" + day(8) + "': ['Alex|3']");
        String out = start("join Steve ItemBank.use", "chat Steve /ibank shop");
        assertTrue(out.contains("本物品剩余2个/2天[个人]"));
        assertTrue(out.contains("本物品剩余8个/周[全服]"));
        assertTrue(out.contains("本物品剩余8个/月[全服]"));
        assertTrue(out.contains("本物品剩余5个[全服]"));
    }

    /**
     * A weight of 0 is never drawn, so all three draws give diamonds; the fourth click stops at
     * the limit of 3, and 100 - 3 × 10 = 70.
     */
    @Test
    public void lotteryDrawsByWeight() throws Exception {
        write("Limit.yml", "Limit: ['9|-1|3']");
        write("Lottery.yml", "9:", "  type: CHEST", "  data: 0", "  price: 10", "  display: '&6抽奖'", "  Award:",
                "    never:", "      Weight: 0", "      Command: ['give [player] dirt 1']",
                "    always:", "      Weight: 5", "      Command: ['give [player] diamond 1']");
        start("join Steve ItemBank.use ItemBank.admin", "chat Steve /ibank add Steve 100", "chat Steve /ibank shop");
        for (int i = 0; i < 3; i++) {
            assertTrue(run("click Steve 9").contains("[Steve] [物资银行] 已抽奖 抽奖"));
        }
        assertTrue(run("click Steve 9").contains("[Steve] [物资银行] 已到达抽奖上限 "));
        String out = run("tick 20", "inv Steve", "chat Steve /ibank bank");
        assertTrue(out.contains("== Steve's inventory\n  0: DIAMOND:0 x3\n  =="));
        assertTrue(out.contains("当前积分:70.0"));
    }

    /**
     * The replace calls need the copied config.yml to keep its shipped layout. After reload, the
     * limit of 3 minus the one diamond already bought leaves 2, and the nether star moved to slot
     * 50 brings the next-page button.
     */
    @Test
    public void reloadReadsTheFilesAgainAndKeepsThePurchases() throws Exception {
        start("join Steve ItemBank.use ItemBank.admin ItemBank.reload", "chat Steve /ibank add Steve 1000",
                "chat Steve /ibank shop", "click Steve 0");
        write("Limit.yml", "Limit: ['0|1|3']");
        write("config.yml", read("config.yml").replace("  2:\n    type: IRON_INGOT", "  7:\n    type: IRON_INGOT")
                .replace("  2:\n    type: NETHER_STAR", "  50:\n    type: NETHER_STAR"));
        assertTrue(run("chat Steve /ibank reload").contains("[Steve] 重载完成"));
        String shop = run("chat Steve /ibank shop");
        assertTrue(shop.contains("本物品剩余2个/1天[个人]") && shop.contains("53: SLIME_BALL:0 x1 下一页"));
        String bank = run("chat Steve /ibank bank");
        assertTrue(bank.contains("7: IRON_INGOT") && !bank.contains("2: IRON_INGOT"));
    }

    /**
     * Steve holds only the admin permission, yet add works; a name with no player behind it is
     * refused.
     */
    @Test
    public void addPoints() throws Exception {
        start("join Steve ItemBank.admin", "join Alex ItemBank.use");
        assertTrue(run("chat Steve /ibank add Alex 25.5").contains("[Steve] 处理完成"));
        assertTrue(run("chat Steve /ibank add Bob 1").contains("[Steve] 找不到玩家"));
        assertTrue(run("chat Alex /ibank bank").contains("当前积分:25.5"));
    }

    /**
     * At start the board is cached, so Steve's 40 points show after Bob's 30 until 1200 ticks pass
     * and the timer sorts it again.
     */
    @Test
    public void leaderboardIsCachedAtStartAndSortedOnTheTimer() throws Exception {
        write("data/Alex.yml", "Alex:", "  points: 50.0");
        write("data/Bob.yml", "Bob:", "  points: 30.0");
        write("data/Eve.yml", "Eve:", "  points: 0.05");
        String out = start("tick", "join Steve ItemBank.use ItemBank.admin", "chat Steve /ibank add Steve 40",
                "chat Steve /ibank bank");
        assertTrue(out.contains("积分排行榜 | NO.1 Alex --- 50.0 | NO.2 Bob --- 30.0 |    | NO.3 Steve --- 40.0"));
        out = run("tick 1200", "chat Steve /ibank bank");
        assertTrue(out.contains("NO.1 Alex --- 50.0 | NO.2 Steve --- 40.0 | NO.3 Bob --- 30.0 |    | NO.2 Steve"));
    }

    /**
     * stop writes the purchase as a block list under today's key and Steve's 500 - 100 = 400
     * points; the next start reads that purchase back, which leaves 4 of 5.
     */
    @Test
    public void disableSavesPurchasesAndPlayersAndTheNextEnableReadsThem() throws Exception {
        start("join Steve ItemBank.use ItemBank.admin", "chat Steve /ibank add Steve 500", "chat Steve /ibank shop",
                "click Steve 0");
        server.stop();
        assertTrue(read("BuyData/0.yml").contains("'" + day(0) + "':\n- Steve|1"));
        assertTrue(read("data/Steve.yml").contains("points: 400.0"));
        String out = start("join Steve ItemBank.use", "chat Steve /ibank shop");
        assertTrue(out.contains("本物品剩余4个/1天[个人]"));
    }
}
