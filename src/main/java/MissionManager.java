/*
 * Runs a chain of ten missions. Each missionData row points to a start condition and a completion
 * condition in missionTask, and updateMission moves the current mission from state 0 to 1 to 2
 * when those conditions hold. Gameplay events enter through onGoalEvent, which raises the
 * instance's progressCount when an event matches the current mission's completion condition, then
 * calls checkMissionProgress, which runs updateMission. On completion, finishMission clears the
 * counters and stores the reward text in static fields, which grantReward later adds to
 * FightCanvas.player. Several steps return early or report zero while FightCanvas says updates or
 * task tracking are blocked.
 */
import java.util.Vector;

public class MissionManager {

    // ---------------- 核心状态 ----------------
    public static int lastMissionValue;
    /**
     * Mission state is static and shared by every MissionManager instance, while progressCount and
     * completedCount belong to each instance.
     */
    private static int currentMission = 0;
    /**
     * Selects the missionData row used by showTaskDialogue, showNextDialogue and the completion
     * check in checkMissionProgress. It can differ from currentMission, which updateMission and
     * getReward use.
     */
    private static int currentTask = 0;
    /**
     * Mission whose lead dialogue showLeadDialogue shows. setRewardMission keeps it below
     * missionState.length, so it stays in 0..9 unless set negative.
     */
    private static int rewardMission = 0;

    // 正在进行的任务列表
    public static Vector activeMissions = new Vector();

    // 任务状态数组 missionState[]
    //   0 = 未开始
    //   1 = 进行中
    //   2 = 已完成
    public static int[] missionState = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    // 已完成任务数量
    public int completedCount = 0;

    // ---------------- 目标计数 ----------------
    public int progressCount;              // 当前进度计数器（消灭数/收集数/计时秒）
    /**
     * Gates both the TYPE_TIMER branch of onGoalEvent and the second counting in
     * isMissionComplete. Only setTimerRunning and resetCounters change it.
     */
    static boolean timerRunning;        // 计时任务开关
    /**
     * Last whole second of FightCanvas.getElapsedTime that was counted into progressCount. It is
     * reset to 0 with the other counters.
     */
    static int timerLastSecond;         // 上次记到的秒数
    /**
     * grantReward matches this against three literal labels, and any other text grants nothing.
     * rewardValue must parse as an int.
     */
    public static String rewardType;    // 奖励类型（显示文本）
    public static String rewardValue;   // 奖励数值字符串

    // ---------------- 任务链结构 ----------------
    static final int[] missionsLevels = { 0, 3, 3, 4, 5, 7, 8, 5 };
    static final int[][] missionLevel = { { 1, 2 }, { 3, 4 }, { 5, 6 }, { 7 }, { 8, 9 }, { 10, 11 }, { 12, 13 },
            { 14, 15 }, { 16, 17 }, { 18, 19, 20 } };

    // missionData：任务配置，每个任务一行
    // 列：0 索引，1 开始条件（missionTask 索引，-1 表示无条件），2 完成条件（missionTask 索引），
    //     3、4 本类未使用，5、6、7 对话索引（dialogues），8 提示标记，9 奖励索引（-1 表示随机）
    static final int[][] missionData = {
            { 0, -1, 9, -1, -1, 0, 1, 2, -1, 0 },
            { 1, 0, 10, -1, -1, 3, 4, 5, -1, 1 },
            { 2, 1, 11, -1, -1, 6, 7, 8, -1, 2 },
            { 3, 2, 12, -1, -1, 9, 10, 11, -1, 3 },
            { 4, 3, 13, -1, -1, 12, 13, 14, -1, 4 },
            { 5, 4, 14, -1, -1, 15, 16, 17, -1, 5 },
            { 6, 5, 15, -1, -1, 18, 19, 20, -1, 6 },
            { 7, 6, 16, -1, -1, 21, 22, 23, -1, 7 },
            {8, 7, 17, -1, -1, 24, 25, 26, -1, 8 },
            {9, 8, 18, -1, -1, 27, 28, 29, -1, 9 } };

    /**
     * These codes match column 0 of missionTask rows. onGoalEvent handles only these four. Code 7,
     * used by every start condition, is evaluated only inside isMissionComplete.
     */
    static final int TYPE_TALK_TO_NPC = 0;
    static final int TYPE_GET_GOODS = 1;
    static final int TYPE_KILL_ENEMY = 2;
    static final int TYPE_TIMER = 8;

    // ---------------- 条件配置 ----------------
    // 每项：{条件类型, 目标数量（类型 7 时为需已完成的任务索引，类型 8 时为秒数）, 目标编号}
    public static final int[][] missionTask = {
            {7, 0, 0},
            {7, 1, 0},
            {7, 2, 0},
            {7, 3, 0},
            {7, 4, 0},
            {7, 5, 0},
            {7, 6, 0},
            {7, 7, 0},
            {7, 8, 0},
            {2, 40, 2},
            {1, 17, 2},
            {2, 1, 10},
            {8, 300, 0},
            {0, 1, 2},
            {2, 15, 6},
            {1, 20, 3},
            {0, 1, 3},
            {8, 300, 0},
            {2, 1, 12},

    };

    // ---------------- 奖励配置 ----------------
    public static final String[][] missionReward = {
            { "金币", "500" },
            { "金币", "500" },
            { "金币", "500" },
            { "金币", "500" },
            { "金币", "500" },
            { "金币", "500" },
            { "金币", "500" },
            { "金币", "500" },
            { "金币", "500" },
            { "金币", "500" }
    };

    // ======== 任务名称、动词、描述、对话 ========
    public static final String[] missionNames = { "狂乱的地精", "收集绿色结晶", "岩石半兽人", "地精的反击", "精灵探索者", "狩猎红龙", "肮脏的獠牙",
            "会见大法师", "龙族的反击", "邪恶的黑龙" };

    static final String[][] missionVerbs = { { "消灭", "个" }, { "收集", "个" }, { "消灭", "个" }, { "坚持", "秒" },
            { "寻找", "个" }, { "消灭", "个" }, { "收集", "个" }, { "寻找", "个" }, { "坚持", "秒" }, { "消灭", "个" } };

    static final String[] missionDescriptions = { "消灭40个地精", "收集17个绿色结晶", "讨伐岩石半兽人", "抵抗地精军队的进攻", "找到精灵探索者", "杀死15只红龙",
            "收集20个白斑毒菇", "把毒菇带给大法师", "抵御龙族的反击", "消灭魔龙宫殿的黑龙" };

    // 每句以说话者编号开头，多句之间以 \f 分隔
    public static final String[] dialogues = { 
            "0" +"这几天你到哪里去了，查尔斯？" +"\f"+  "1"+"我去征集一名愿意加入咱们“狮子佣兵团”的铁匠。"
            + "\f"+"0"+"“狮子佣兵团”？明明只有咱们两个人……我觉得这个名字……"+ "\f"+"1"+ "名字的问题以后再说吧，现在城里正流传着一个可怕的预言，据说可怕的混沌魔王即将复活……"
            +"\f"+"0"+"算了吧！又是这种老套的传说，没有别的事我先告辞了。" + "\f"+ "1"+"等等！我还有一件重要的事情……"
            +"\f"+"0"+ "那就快点说吧。"+"\f"+ "1"+"在我回来的路上接到了皇家卫队的委托，他们想请人清除遗忘森林里的地精。近日来因为不明的原因造成大量地精的骚动并伤害过路行人，所以……"
            +"\f"+"0"+ "事情似乎有些不寻常呢，好吧，我这就去执行任务。话说这次的赏金是……"
            +"\f"+"1"+ "奖励500金币。怎么样，不愧是皇家卫队，报酬够丰厚的吧，加油啊。",

            "1" +"别走错路啊，你要去的地方是遗忘森林。" ,
            "1"+ "不愧是莱恩哈特，这么快就完成了任务。" ,
            "1"+ "公爵刚刚派人捎来口信说想要高价收购17个绿色结晶。"+ "\f"+ "0"+"是那个装腔作势的希索公爵吗，他要那种东西做什么？"
            + "\f"+ "1"+"绿色结晶是各种头盔、皇冠上的高级饰物，下个月王宫里将举办国王的生日庆典，公爵一定是想为国王献上一个与众不同的礼物。"
            +"\f"+ "0"+"我拒绝做这么无聊的任务。"+ "\f" + "1"+"就当我求求你吧，我们手头的经费已经所剩无几了……"+ "\f" + "0"+"… … … …"
            + "\f" + "1"+"好吧，如果你接受的话，连续三周的晚饭都由我来负责，这样总行了吧？"+ "\f" + "0"+"就这么说定了。"
            + "\f" + "1"+"这个混蛋……"+ "\f" + "0"+"你说什么？"+ "\f" + "1"+"我说……我说地精要塞里能找到这种东西。",
            "1" +"贪婪的地精最喜欢收集各种结晶了，去地精要塞看看吧。",
            "0" +"这就是你要的臭宝石，我发誓再也不会接受这种任务。",
            "1"+ "一只强壮的岩石半兽人率领一只队伍占据了荒废多年的深渊魔宫，虽然目前还看不出它们的意图，"
                    + "但是皇家卫队担心它们的数量越来越多，所以希望有人能去驱赶它们。"+ "\f"+ "0"+"你的意思是让我一个人去驱赶一支部队吗？"
                    + "\f"+ "1" + "不不不，我当然没有这个意思，你应该知道地精们的胆小是出了名的，"
                    +"就因为有那只岩石半兽人给它们撑腰，它们才敢在这里聚集。" + "\f"+ "0"+"意思是只要打倒那只岩石半兽人就行了吧？"
                    + "\f"+ "1"+"不愧是智慧和力量兼备的莱恩哈特……" + "\f"+ "0"+"马屁还是等我活着回来再拍吧，毕竟对手是半兽人中最为强悍的岩石半兽人啊。",
            "1"+ "深渊魔宫里充满了大量机关，你要加倍小心才是。",
            "1"+ "似乎轻松完成任务了呢。"+ "\f"+ "0"+"轻松？你这个混蛋，下次这种事情我要你和我一起去！"
            + "\f"+ "1"+"不要啊…… ",
            "0"+ "查尔斯，我们好像惹麻烦了。在刚才回来的路上我看见一大群地精聚集在阿瑞特山脉的小路上，目标似乎是山顶的阿瑞特村庄，似乎它们对绿色结晶被抢的事情怀恨在心呢。"
            + "\f"+"1"+ "地精早就对阿瑞特村庄虎视眈眈了，不过胆小的地精居然能够把队伍推到山顶……似乎事情有些不寻常。"
            + "莱恩哈特，我们分头行动，我去通知皇家卫队尽快支援村庄，"+ "在皇家卫队抵达村庄前，你尽量拖延时间。"+ "\f"+ "0"+"好，我们现在就行动吧。",
            "1"+ "阿瑞特山顶的地势十分陡峭，是个适合发动突袭的好地方。",
            "1"+ "你成功了，莱恩哈特，阿瑞特山的守护者。" + "\f"+ "0"+"通过这次行动我总结出了一个经验，"
            + "那就是千万不要小看成群结伙的地精。",
            "1"+ "有一个经常为我们提供情报的精灵族游侠在探索毒沼地穴时与他的族人失去了联络，至今生死未卜，我们应该帮助他们。"
            + "\f"+ "0"+"别自作多情了，强大的精灵族会需要我们的帮助？"+ "\f"+ "1"+"精灵族中的战士几乎全部派出去了，似乎某处即将会爆发一场激烈的战争。"
            + "\f"+ "0"+ "唔…………好吧，精灵族给我的印象一直不坏，我就破例无偿帮助他们一次。",
            "1"+ "听说有人在毒沼地穴里看到了绿龙的身影。"+ "\f"+ "0"+"绿龙？！别……别开玩笑了……",
            "0"+ "嘿，你就是我要寻找的目标吧？"+ "\f"+ "3"+"你是谁？"+ "\f"+ "0"+"有人雇我来这里寻找一个失踪的精灵族。"+ "\f"+ "3"+"是的，那是我的族人，谢谢你。",
            "1"+ "老天，世界末日就要到了。"+ "\f"+ "0"+"出了什么事情？"+ "\f"+ "1"+"皇家卫队又来委托任务了。"
            + "\f"+ "0"+"那是好事啊，正好这几天手头紧……任务内容是什么？"
            + "\f"+ "1"+"剿灭遗忘森林里的怪物……"
            + "\f"+ "0"+"哈哈，遗忘森林对我来说就像家门口一样熟悉，那里能有什么怪物。"
            + "\f"+ "1"+"听你这么一说其实也没什么大不了的，只不过是几只红龙罢了……"
            + "\f"+ "0"+"红！！！！！！！龙！！！！！！我没听错吧？"
            + "\f"+ "1"+"是真的，最近那里不知为何聚集了很多红龙，皇家卫队感到十分棘手，于是……"
            + "\f"+ "0"+"没办法，手头的积蓄快要花光了……等我的好消息吧。",
            "1"+ "红龙的杀伤力非比寻常，不要勉强自己，感到危险就逃跑吧。",
            "1"+ "看来要为你增加一个“屠龙者”的称号了。",
            "1"+ "你的名气越来越大了，在你执行上个任务时，大法师亨德斯刚刚来过，等了你很长时间才离开的。"
            + "\f"+ "0"+"亨德斯？就是那个岩石要塞中的首席魔法师吗？"+ "\f"+ "1"+"就是他。"+ "\f"+ "0"+"他来干什么？"
            + "\f"+ "1"+"他想要一些稀有的施法材料，具体点说他需要20个白斑毒蘑。"
            + "\f"+ "0"+"居然是这种危险的东西……好吧，看在曾经和他共同战斗过的份上，就帮他一次吧。"
            + "\f"+ "1"+"什么？！我没听错吧，你……你和大法师亨德斯共同战斗过？"
            + "\f"+ "0"+"嗯，那是很久以前的事情了，以后再将给你听吧。"
            + "\f"+ "1"+ "等等，你知道哪里能弄到这种东西吗？"
            + "\f"+ "0"+"深渊魔宫，那里的潮湿环境最适合这种蘑菇生长了，那里的野兽都不敢碰这种东西。",
            "1"+ "深渊魔宫的确适合这种蘑菇的生长。",
            "0"+ "搞定了，这东西看起来似乎很可口。",
            "0"+ "查尔斯，我需要离开几天。"+ "\f"+ "1"+"离开？！几天？！什么事情能让你离开这么久？"
            + "\f"+ "0"+"我得把这些白斑毒菇给亨德斯送去。"+ "\f"+ "1"+"是不是出了什么意外？"
            + "\f"+ "0"+"我不知道出了什么事，但是我知道这些东西是一个古代禁咒的主要施法元素，亨德斯需要这些东西，可能要出什么事，而且我们也很久没有见面了，我想去拜访他一下。"
            + "\f"+ "1"+"你要去岩石要塞吗，好吧，祝你好运，莱恩哈特。"+ "\f"+ "0"+"谢谢。",
            "1"+ "岩石要塞以拥有最坚固的城墙而自豪。",
            "0"+ "好久不见，亨德斯。"+ "\f"+ "4"+"是啊，莱恩哈特，你越来越强大了。"+ "\f"+ "0"+"看看这种蘑菇是不是你要的类型。"+ "\f"+ "4"+"是的，就是这种蘑菇，终于可以把这些野蛮的家伙赶出城堡了。",
            "1"+ "你可算回来了。"+ "\f"+ "0"+"发生了什么事？"+ "\f"+ "1"+"阿瑞特村再度陷入被怪物围攻的险境，村民陷入一片恐慌之中。"
            + "\f"+ "0"+"明白了，只要像上次一样打退这群怪物就行了吧？"+ "\f"+ "1"+"这次可不同了，这次怪物的数量远远超过上一次，你需要徒步走到上次那个关口来抵御怪物的进攻了。"
            + "\f"+ "0"+"唔……要走过去吗？似乎不太容易呢。"+ "\f"+ "1"+"加油吧，莱恩哈特，阿瑞特村民的命运就掌握在你的手中了。",
            "1"+ "从小路绕到山顶吧，这样可以节省一些时间。",
            "1"+ "你成了阿瑞特村民心中的战神，他们说要为你建造雕像呢，哈哈哈。",
            "0"+ "大法师亨德斯说他已经找到怪物暴动的原因，但是单凭他一人之力根本无法制止。" +"\f"+ "1"+"拥有如此强大的魔力，并用这股魔力控制怪物军队的似乎不会是人类吧？"+ "\f"+ "0"+"没错，是一只强大的黑龙！"
            + "\f"+ "1"+"黑龙！我们根本不是那种家伙的对手，我看我们还是避难去吧。"+ "\f"+ "0"+"别开玩笑了，我们能躲到哪里去，要想活下去的唯一办法就是打倒这头黑龙。"
            + "\f"+ "0"+"不试试怎么知道呢？反正也是死路一条。",
            "1"+"我看还是算了吧，我们的对手可是一头黑龙啊。",
            "1"+"我错了。原谅我，莱恩哈特，你是个彻头彻尾的战斗大师啊，在你眼里似乎没有什么无法打倒的东西。"
            + "\f"+ "0"+"你并没有错，因为你不是我，你无法知道我在想什么。我只不过是一名被黑龙逼到穷途末路的战士罢了。"
            + "话说回来我们是不是可以先歇歇了，我这次真的感觉到累了。"+ "\f"+ "1"+"是啊，我们找个盛产美酒、风景如画的地方渡假去如何？"
            + "\f"+ "0"+"有这种地方？你怎么不早点告诉我！那地方在哪里？"
            + "\f"+ "1"+"就是阿瑞特村啊，哈哈哈……"+ "\f"+ "0"+"放过我吧，查尔斯，哈哈哈……",

};

    // ======== 方法实现 ========

    /** 初始化系统 */
    public void init() {
        // Counters and the pending reward are cleared first, then the shared pointers. The Vector
        // and state array are replaced with new objects, so a reference to the old ones taken
        // earlier keeps the old contents.
        resetCounters();
        completedCount = 0;
        currentMission = 0;
        currentTask = 0;
        rewardMission = 0;
        activeMissions = new Vector();
        missionState = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    }

    /** 将任务重置为未开始，并设为当前任务 */
    public void clearMission(int missionIndex, int prevMission){

        // Going back to state 0 makes the next updateMission on this index re-check its start
        // condition. The same index becomes both reward mission and current task, but only
        // setRewardMission bounds-checks it.
        missionState[missionIndex] = 0;
        setRewardMission(missionIndex);
        setCurrentTask(missionIndex);
        lastMissionValue = prevMission;
    }
    /** 根据ID号开始一个任务并将其存储进数组 */
    public void startMission(int num, int prevMission) {
        // Ids are kept as decimal strings and are parsed back with Integer.parseInt wherever they
        // are compared. Both branches end the same way: num is appended at the end of the list and
        // marked in progress.
        if (activeMissions.size() > 0) {

            for (int i = 0; i < activeMissions.size(); i++) {
                if (Integer.parseInt(activeMissions.elementAt(i).toString()) == num) {
                    activeMissions.removeElementAt(i);
                }
            }
            // The id is appended before missionState[num] is written. An index outside 0..9
            // therefore throws ArrayIndexOutOfBoundsException after the list has already grown.
            activeMissions.addElement(num + "");
            missionState[num] = 1;
        } else {
            activeMissions.addElement(num + "");
            missionState[num] = 1;
        }

        lastMissionValue = prevMission;

        // Diagnostic dump to stdout of the state array and the active list. It does not change any
        // state.
        System.out.print("initMinorMission()----missionState[]={");
        for (int i = 0; i < missionState.length; i++) {
            System.out.print(missionState[i] + ",");
        }
        System.out.println("}");

        for (int i = 0; i < activeMissions.size(); i++) {
            System.out.print(activeMissions.elementAt(i).toString() + ",");
        }
        System.out.println();

    }

    /** 更新任务状态，当前子任务完成后推进到下一个 */
    public void checkMissionProgress() {

        // While updates are blocked, onGoalEvent has already added to progressCount, so the event
        // is counted but not checked until a later call.
        if (FightCanvas.isMissionUpdateBlocked())
            return;
        // updateMission works on getCurrentMission(), but the check below uses getCurrentTask().
        // When that task is finished, the reward mission moves to the next index: task 3 done
        // gives rewardMission 4. For task 9, index 10 is rejected by setRewardMission, so
        // rewardMission keeps its value.
        updateMission();

        if (missionState[getCurrentTask()] == 2) {
            setRewardMission(getCurrentTask() + 1);
        }
    }

    /** 重置计数器 */
    public void resetCounters() {
        // Clearing rewardType and rewardValue here makes grantReward a no-op until finishMission
        // stores a new reward.
        progressCount = 0;
        timerRunning = false;
        timerLastSecond = 0;
        rewardType = null;
        rewardValue = null;
    }

    /** 检查任务推进 */
    public void updateMission() {
        // At most one state step happens per call. A mission that starts during this call is
        // checked for completion only on a later call. Mission 0 has start condition -1, so it
        // starts on the first call. Mission 1 uses row 0, {7,0,0}, and starts once missionState[0]
        // is 2.
        int mission = getCurrentMission();
        if (missionState[mission] == 0) {
            // 未开始 -> 检查开始条件是否满足
            if (missionData[mission][1] != -1) {
                // Every configured start condition is type 7, so this only reads missionState for
                // the prerequisite mission.
                if (isMissionComplete(missionData[mission][1])) {
                    missionState[mission] = 1; // 任务开始
                    System.out.println("--<mission " + mission + " started>--");
                    logCurrentTask(mission);

                }
            } else {
                missionState[mission] = 1; // 任务开始
                System.out.println("--<mission " + mission + " started>--");
                logCurrentTask(mission);

            }
        } else if (missionState[mission] == 1) {
            // 进行中 -> 检查是否满足完成条件
            if (missionData[mission][2] == -1) {

                // completedCount is per instance, while missionState is shared. Another
                // MissionManager sees the state change but keeps its own count.
                missionState[mission] = 2; // 任务结束
                completedCount++;
                System.out.println("++<mission " + mission + " ended>==");
                FightCanvas.resultMenu = true;

                // Only the first entry equal to mission is removed, then the loop stops.
                for (int i = 0; i < activeMissions.size(); i++) {
                    if (mission == Integer.parseInt(activeMissions.elementAt(i).toString())) {
                        activeMissions.removeElementAt(i);
                        break;
                    }
                }
                // finishMission resets progressCount, so the next mission's counting starts from
                // zero.
                finishMission(mission);

            } else if (isMissionComplete(missionData[mission][2])) {

                // For mission 0, row 9 is {2,40,2}, so this branch runs once progressCount reaches
                // 40.
                missionState[mission] = 2; // 任务结束
                completedCount++;
                FightCanvas.resultMenu = true;
                System.out.println("==<mission " + mission + " ended>==");
                for (int i = 0; i < activeMissions.size(); i++) {
                    if (mission == Integer.parseInt(activeMissions.elementAt(i).toString())) {
                        activeMissions.removeElementAt(i);
                        break;
                    }
                }
                finishMission(mission);

            } else if (missionData[mission][6] != -1) {
            }

        }
    }

    /** 取当前任务的奖励，未配置奖励时随机抽取一条 */
    private String[] getReward() {
        // In updateMission this is the same index that just finished. Column 9 picks a fixed
        // missionReward row, and -1 draws a row with ImageUtils.randomIndex(missionReward.length).
        // The strings are copied into a new two-element array.
        int mission = getCurrentMission();

        String[] reward = new String[2];
        if (missionData[mission][9] != -1) {
            reward[0] = missionReward[missionData[mission][9]][0];
            reward[1] = missionReward[missionData[mission][9]][1];
            return reward;
        }

        int index = ImageUtils.randomIndex(missionReward.length);
        if (missionReward[index].length > 0) {
            reward[0] = missionReward[index][0];
            reward[1] = missionReward[index][1];
            return reward;
        }
        // Reached only when the drawn row is empty. finishMission then leaves the reward fields
        // null.
        return null;
    }

    /** 按奖励配置发放数值 */
    public void grantReward() {

        // The pending reward is not cleared here, so each call adds the amount again until
        // resetCounters runs.
        if (FightCanvas.isMissionUpdateBlocked())
            return;
        if (rewardType == null || rewardValue == null)
            return;

        // A non-numeric value throws NumberFormatException. Every configured value is "500", so a
        // gold reward adds 500 to the current gold.
        int amount = Integer.parseInt(rewardValue);
        int prev = 0;

        // Only "金币" appears in missionReward. The other labels apply only if the public static
        // rewardType is set elsewhere.
        if (rewardType.equals("生命")) {
            prev = FightCanvas.player.getHp();
            FightCanvas.player.setHp(prev + amount);
        } else if (rewardType.equals("金币")) {
            prev = FightCanvas.player.getGold();
            FightCanvas.player.setGold(prev + amount);
        }

        else if (rewardType.equals("怒气")) {
            prev = FightCanvas.player.getMp();
            FightCanvas.player.setMp(prev + amount);
        }
    }

    /** 显示当前任务的开始对话 */
    public void showLeadDialogue() {
        // Column 5 is an index into dialogues and is also passed as the message id. Mission 1
        // shows dialogue 3.
        int mission = getRewardMission();
        if (missionData[mission][5] != -1) {
            FightCanvas.showMessage(missionData[mission][5], dialogues[missionData[mission][5]]);

        }
    }

    /** 显示当前子任务进行中的对话 */
    public void showTaskDialogue() {
        // Column 6 of the current task's row holds its in-progress line. Mission 1 gives dialogue
        // 4.
        int mission = getCurrentTask();
        if (missionData[mission][6] != -1) {
            FightCanvas.showMessage(missionData[mission][6], dialogues[missionData[mission][6]]);
        }
    }

    /** 显示当前子任务的结束对话 */
    public void showNextDialogue() {
        // Column 7 holds the closing line. Mission 1 gives dialogue 5.
        int task = getCurrentTask();
        if (missionData[task][7] != -1) {
            FightCanvas.showMessage(missionData[task][7], dialogues[missionData[task][7]]);
        }
    }

    /** 记录当前任务 */
    public void logCurrentTask(int mission) {
        // Prints getCurrentTask(), which can differ from the mission argument. Only stdout is
        // affected.
        System.out.println("task id  -------------- > = " + getCurrentTask());
        if (missionData[mission][8] != -1) {
        }
    }

    /** 任务完成时的处理 */
    public void finishMission(int missionIndex) {
        if (missionData[missionIndex][8] != -1) {
        }

        // The order matters: resetCounters nulls rewardType, so the reward must be stored after
        // it, not before.
        resetCounters();
        String[] reward = getReward();

        if (reward != null) {
            rewardType = reward[0];
            rewardValue = reward[1];
        }
    }

    /** 任务奖励（此处仅打印） */
    public void announceReward(int rewardStageIndex) {
        // Only writes to stdout. Player values change only in grantReward.
        System.out.println("mission reward!!!!");
    }

    /** 统计任务触发事件 */
    public void onGoalEvent(int type, int target) {
        // 根据任务条件 missionTask 检查是否达成目标
        int mission = getCurrentMission();

        // condition is the missionTask row of the current mission's completion condition. For
        // example, mission 0 uses row 9, {2,40,2}: only TYPE_KILL_ENEMY events with target 2
        // count, and 40 of them complete it.
        int condition = missionData[mission][2];

        // A counting event is accepted only when both its type and its target equal the current
        // mission's condition row. Events meant for any other mission are ignored. The three
        // counting cases differ only in their log text.
        switch (type) {
        case TYPE_TALK_TO_NPC: {
            if (missionTask[condition][0] == type && target == missionTask[condition][2]) {
                progressCount++;

                checkMissionProgress();
                System.out.println("TALK_TO_NPC--goodsNum:" + progressCount);

            }
            break;
        }

        case TYPE_GET_GOODS: {
            if (missionTask[condition][0] == type && target == missionTask[condition][2]) {
                progressCount++;

                checkMissionProgress();

                System.out.println("GET_GOODS--goodsNum:" + progressCount);

            }
            break;
        }

        case TYPE_KILL_ENEMY: {
            if (missionTask[condition][0] == type && target == missionTask[condition][2]) {
                progressCount++;

                checkMissionProgress();

                System.out.println("KILL_ENEMY--goodsNum:" + progressCount);

            }
            break;
        }

        // A timer event adds nothing itself and ignores target. It only triggers a check, during
        // which isMissionComplete counts elapsed seconds. Mission 3 uses row 12, {8,300,0}.
        case TYPE_TIMER: {

            // 检查计时类任务条件
            if (missionTask[condition][0] == type && timerRunning) {

                checkMissionProgress();
            }
            break;
        }

        }
    }

    /** 判定某个任务条件是否达成 */
    public boolean isMissionComplete(int m) {

        // m is a missionTask row index, not a mission index. A condition type not listed below
        // returns false.
        switch (missionTask[m]
            [0]) {

        case TYPE_TALK_TO_NPC:
        case TYPE_GET_GOODS:
        case TYPE_KILL_ENEMY:

            // The three counting types share progressCount and compare it with column 1.
            if (progressCount >= missionTask[m][1]) {
                // This callback fires on every check made while the condition holds, not only the
                // first.
                FightCanvas.onMissionConditionMet();
                return true;
            }
            break;

        case 7:
            // For type 7, column 1 names a mission. Row 3, {7,3,0}, is true once missionState[3]
            // is 2.
            if (missionState[missionTask[m][1]] == 2) {
                return true;
            }
            break;

        case TYPE_TIMER:
            if (timerRunning) {
                // Elapsed milliseconds are truncated to whole seconds. At most one second is added
                // per call: with timerLastSecond at 5 and 8200 ms elapsed, progressCount grows by 1
                // and timerLastSecond becomes 8. Row 12 needs 300 counted seconds.
                int currentSecond = (int) (FightCanvas.getElapsedTime() / 1000);
                if (currentSecond > timerLastSecond) {
                    progressCount++;
                    timerLastSecond = currentSecond;
                }
                // Seconds and counted items share progressCount. The timer check relies on
                // finishMission having reset it when the previous mission ended.
                if (progressCount >= missionTask[m][1]) {
                    FightCanvas.onMissionConditionMet();
                    return true;
                }
            }
            break;


        }
        return false;
    }

    /** 计时器开关 */
    public void setTimerRunning(boolean flag) {
        timerRunning = flag;
    }

    public int getCurrentMission() {
        return currentMission;
    }

    public void setCurrentMission(int missionId) {
        currentMission = missionId;
    }

    public int getCurrentTask() {
        // While tracking is blocked, dialogues and the completion check in checkMissionProgress
        // use row 0, whatever currentTask holds.
        if (FightCanvas.isTaskTrackingBlocked()) {
            return 0;
        }

        return currentTask;
    }

    public void setCurrentTask(int taskId) {
        currentTask = taskId;
    }

    public int getRewardMission() {
        return rewardMission;
    }

    public void setRewardMission(int missionId) {
        // Rejects indices of 10 or more, but does not reject negative values.
        if (missionId < missionState.length) {
            rewardMission = missionId;
        }
    }

    public int[] getActiveMissions() {
        // copyInto needs every element to be a String, and all additions in this class store
        // strings. The ids come back as a new int array in list order.
        String[] ids = new String[activeMissions.size()];
        activeMissions.copyInto(ids);
        int[] missionIds = new int[ids.length];
        for (int i = 0; i < missionIds.length; i++) {
            missionIds[i] = Integer.parseInt(ids[i]);
        }
        return missionIds;
    }

    public void addActiveMission(int id) {

        // Unlike startMission, this neither removes an existing copy of id nor marks the mission
        // as in progress.
        activeMissions.addElement(id + "");

    }

    public int getCompletedCount() {
        // While updates are blocked this reports 0, but the stored count is kept.
        if (FightCanvas.isMissionUpdateBlocked()) {
            return 0;
        }

        return completedCount;
    }

    public static int getConditionType(int mId) {
        // Each of these accessors follows column 2 to a missionTask row. Mission 1 uses row 10,
        // {1,17,2}, so type 1 is returned here.
        return missionTask[missionData[mId][2]][0];
    }

    public static int getConditionAmount(int mId) {
        // For mission 1 this returns 17. For a timer condition such as row 12 it is the number of
        // seconds, 300.
        return missionTask[missionData[mId][2]][1];
    }

    public static int getConditionTarget(int mId) {
        // For mission 1 this returns 2, the target that onGoalEvent compares with an event's
        // target.
        return missionTask[missionData[mId][2]][2];
    }
}
