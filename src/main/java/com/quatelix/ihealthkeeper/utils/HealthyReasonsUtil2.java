/*
 * Builds the health knowledge texts for one measurement type and one direction. checkReasons picks
 * one of twelve private builders, one per type and level, from the two strings it is given. Each
 * builder passes its items to paragraphs twice, once for reasons and once for results, and returns
 * the two texts as a new array. Nothing is cached or shared between calls, so calls may come in
 * any order and from any thread.
 */
package com.quatelix.ihealthkeeper.utils;

/**
 * Health knowledge texts: why a measured value is high or low, and what that can lead to.
 * Each text is a run of items "title####content" closed by "</p>", the form
 * HealthKnowledgeDetailFragment splits into RsHealthKnowledgeDetailItemView rows.
 */
public class HealthyReasonsUtil2 {

    /**
     * Compared as HIGH.equals(level), so a null level matches neither constant and yields the
     * empty pair; the match is case-sensitive, so "High" falls through as well.
     */
    private static final String HIGH = "high";
    private static final String LOW = "low";

    /**
     * @param healthType bloodPressure, temperature, bloodGlucose, oxygen, ECG or weight
     * @param level      "high" or "low"
     * @return [0] reasons, [1] results; both "" for an unknown type or level
     */
    public static String[] checkReasons(String healthType, String level) {
        // Stays null when healthType is none of the six names (null included, since equals is
        // called on the literal) or when level is neither constant; null means "no text" until the
        // check below.
        String[] texts = null;
        if ("bloodPressure".equals(healthType)) {
            // The nested ternary tries high first, then low, else null; e.g. ("bloodPressure",
            // "low") reaches bloodPressureLow().
            texts = HIGH.equals(level) ? bloodPressureHigh() : LOW.equals(level) ? bloodPressureLow() : null;
        } else if ("temperature".equals(healthType)) {
            texts = HIGH.equals(level) ? temperatureHigh() : LOW.equals(level) ? temperatureLow() : null;
        } else if ("bloodGlucose".equals(healthType)) {
            texts = HIGH.equals(level) ? bloodGlucoseHigh() : LOW.equals(level) ? bloodGlucoseLow() : null;
        } else if ("oxygen".equals(healthType)) {
            texts = HIGH.equals(level) ? oxygenHigh() : LOW.equals(level) ? oxygenLow() : null;
        } else if ("ECG".equals(healthType)) {
            // This type name is upper-case "ECG", unlike the camel-case names around it; "ecg"
            // matches nothing and yields the empty pair.
            texts = HIGH.equals(level) ? ecgHigh() : LOW.equals(level) ? ecgLow() : null;
        } else if ("weight".equals(healthType)) {
            texts = HIGH.equals(level) ? weightHigh() : LOW.equals(level) ? weightLow() : null;
        }
        if (texts == null) {
            // A new pair of empty strings, so callers can show two empty texts instead of checking
            // for null.
            return new String[] { "", "" };
        }
        // The array the chosen builder just created, reasons at index 0 and results at index 1.
        return texts;
    }

    /** Joins items, each "title####content", into one text of paragraphs. */
    private static String paragraphs(String... items) {
        // Every item, the last included, gets its own closer, so n items give n closers and the
        // text ends with one; no items give "". Example: paragraphs("A####a", "B####b") returns
        // "A####a</p>B####b</p>".
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            // Items are appended unchanged; nothing checks that an item holds "####", so one
            // without it passes through as written.
            sb.append(item).append("</p>");
        }
        return sb.toString();
    }

    /**
     * Each builder creates both texts again on every call. Its returned array must keep reasons
     * first and results second, the order checkReasons promises.
     */
    private static String[] bloodPressureHigh() {
        String reasons = paragraphs(
                "遗传因素####父母一方或双方患有高血压的人，发生高血压的机会明显高于常人。",
                "饮食偏咸####每天摄入的食盐过多，会使体内水钠潴留，血容量增加，血压随之升高。",
                "超重和肥胖####体重越大，心脏需要泵出的血量越多，血管承受的压力也越大。",
                "精神紧张####长期工作压力大、情绪焦虑、睡眠不足，会使交感神经兴奋，血压升高。",
                "吸烟饮酒####烟草中的尼古丁会使血管收缩，过量饮酒也会使血压明显上升。");
        String results = paragraphs(
                "损害心脏####长期高血压会加重心脏负担，引起左心室肥厚，严重时发展为心力衰竭。",
                "诱发脑卒中####血压过高容易导致脑血管破裂出血或形成血栓，是中风最主要的危险因素。",
                "损害肾脏####肾脏小动脉长期处于高压状态会逐渐硬化，肾功能随之下降。",
                "影响视力####眼底血管受损可引起视网膜出血、渗出，造成视力减退。");
        return new String[] { reasons, results };
    }

    /**
     * Reached for ("bloodPressure", "low"); four reason items and three result items give texts
     * with four and three closers.
     */
    private static String[] bloodPressureLow() {
        String reasons = paragraphs(
                "体质因素####体形瘦弱的人，尤其是年轻女性，容易出现血压偏低。",
                "体位变化####由躺着或蹲着突然站起时，血液一时集中在下肢，脑部供血不足，血压下降。",
                "营养不良####饮食过少、贫血或长期节食，会使血容量不足，血压偏低。",
                "药物影响####降压药、利尿药或镇静药用量过大时，可引起血压过低。");
        String results = paragraphs(
                "头晕乏力####大脑供血不足时，会出现头晕、眼前发黑、精神不振、容易疲劳。",
                "晕厥跌倒####血压突然下降可能引起短暂昏厥，老年人容易因此跌倒受伤。",
                "影响脏器供血####长期血压过低会使心、脑、肾等重要器官供血不足，影响其功能。");
        return new String[] { reasons, results };
    }

    /**
     * Reached for ("temperature", "high").
     */
    private static String[] temperatureHigh() {
        // Items are plain text apart from the separator and the closer; a "####" or "</p>" written
        // inside a title or content would make that item split differently.
        String reasons = paragraphs(
                "感染####细菌、病毒等病原体侵入人体后引起炎症反应，是发热最常见的原因。",
                "中暑####在高温环境中停留过久，体内热量散不出去，体温会明显升高。",
                "免疫性疾病####风湿热、系统性红斑狼疮等疾病也会引起反复发热。",
                "剧烈运动后####运动后短时间内体温可略有升高，休息后一般会恢复正常。");
        String results = paragraphs(
                "全身不适####发热时常伴有头痛、乏力、肌肉酸痛、食欲下降。",
                "脱水####体温升高会使出汗和呼吸增多，水分丢失加快，需要及时补充水分。",
                "高热惊厥####体温过高时，儿童可能出现抽搐，需要尽快降温并就医。",
                "加重心脏负担####体温每升高1℃，心率大约增加10次/分，心脏病患者更需注意。");
        return new String[] { reasons, results };
    }

    /**
     * Reached for ("temperature", "low"); its result items name a temperature inside the content,
     * which stays ordinary text with no markup.
     */
    private static String[] temperatureLow() {
        String reasons = paragraphs(
                "受寒####在寒冷环境中停留过久或衣物过少，身体散热多于产热，体温下降。",
                "体质虚弱####老年人、久病体弱者新陈代谢较慢，产热较少，体温容易偏低。",
                "甲状腺功能减退####甲状腺激素分泌不足会使代谢降低，常表现为怕冷、体温偏低。",
                "测量误差####测量时间过短或体温计没有夹紧，测得的体温可能偏低，可重新测量。");
        String results = paragraphs(
                "怕冷乏力####体温偏低时常感到手脚冰凉、怕冷、精神不振。",
                "抵抗力下降####体温偏低会使身体的抵抗力下降，更容易感冒和感染。",
                "低体温症####体温低于35℃时，会出现寒战、反应迟钝，严重时危及生命，应立即保暖并就医。");
        return new String[] { reasons, results };
    }

    /**
     * Reached for ("bloodGlucose", "high"); it has five reason items, so its reasons text ends up
     * with five closers.
     */
    private static String[] bloodGlucoseHigh() {
        String reasons = paragraphs(
                "饮食过量####进食过多高糖、高脂食物，餐后血糖会明显升高。",
                "缺少运动####运动少会使身体对胰岛素的敏感性下降，血糖不易被利用。",
                "胰岛功能减退####胰岛素分泌不足或作用减弱，是糖尿病血糖升高的根本原因。",
                "应激状态####感染、手术、情绪激动等情况会使升糖激素增加，血糖升高。",
                "遗传因素####有糖尿病家族史的人，血糖升高的风险更大。");
        String results = paragraphs(
                "三多一少####血糖高时常出现多饮、多食、多尿和体重减轻。",
                "血管病变####长期高血糖会损伤大小血管，增加冠心病、脑卒中的风险。",
                "肾脏和眼睛损害####可引起糖尿病肾病和视网膜病变，严重时导致肾衰竭和失明。",
                "神经病变####常表现为手脚麻木、刺痛，伤口不易愈合。");
        return new String[] { reasons, results };
    }

    /**
     * Reached for ("bloodGlucose", "low").
     */
    private static String[] bloodGlucoseLow() {
        String reasons = paragraphs(
                "进食不足####长时间空腹、节食或进食太少，血糖来源不足。",
                "降糖药物过量####胰岛素或降糖药用量过大、用药后没有按时进餐，最容易发生低血糖。",
                "运动过度####运动量突然加大而没有及时补充食物，会消耗大量葡萄糖。",
                "空腹饮酒####空腹饮酒会抑制肝脏释放葡萄糖，引起低血糖。");
        String results = paragraphs(
                "心慌出汗####低血糖时常出现心慌、手抖、出冷汗、饥饿感。",
                "头晕乏力####大脑缺少能量供应，会出现头晕、注意力不集中、四肢无力。",
                "意识障碍####严重低血糖可引起意识模糊、抽搐甚至昏迷，应立即进食含糖食物并就医。");
        return new String[] { reasons, results };
    }

    /**
     * Reached for ("oxygen", "high"); three items in each text.
     */
    private static String[] oxygenHigh() {
        String reasons = paragraphs(
                "吸氧####正在吸氧或刚结束吸氧时，血氧饱和度会升高，接近100%。",
                "过度换气####呼吸过快、过深时，肺部换气增加，血氧饱和度可略有升高。",
                "测量误差####手指移动、涂指甲油或强光照射都可能使读数不准，可安静后重新测量。");
        String results = paragraphs(
                "一般无害####健康人的血氧饱和度在98%以上很常见，通常不会引起不适。",
                "长时间高浓度吸氧####长时间吸入高浓度氧气可能刺激呼吸道，应按医嘱控制吸氧时间和浓度。",
                "过度换气不适####过度换气时可出现头晕、手脚发麻，放慢呼吸后即可缓解。");
        return new String[] { reasons, results };
    }

    /**
     * Reached for ("oxygen", "low").
     */
    private static String[] oxygenLow() {
        String reasons = paragraphs(
                "呼吸系统疾病####慢性阻塞性肺病、哮喘、肺炎等会影响肺部换气，使血氧下降。",
                "高原缺氧####在高海拔地区空气稀薄，吸入的氧气减少，血氧饱和度降低。",
                "睡眠呼吸暂停####睡眠中反复出现呼吸暂停，夜间血氧会明显下降。",
                "心脏疾病####心功能不全时血液循环变慢，身体各处得到的氧气不足。");
        String results = paragraphs(
                "胸闷气短####缺氧时会感到胸闷、呼吸急促，活动后更明显。",
                "影响大脑####大脑对缺氧非常敏感，会出现头痛、注意力下降、记忆力减退。",
                "加重心肺负担####长期缺氧会使心率加快、肺动脉压力升高，加重心肺负担。",
                "口唇发紫####严重缺氧时口唇、指甲发紫，应立即吸氧并就医。");
        return new String[] { reasons, results };
    }

    /**
     * Reached for ("ECG", "high") only; the exact upper-case type name is required.
     */
    private static String[] ecgHigh() {
        String reasons = paragraphs(
                "运动和情绪####运动、紧张、激动时，心率会暂时加快，属于正常反应。",
                "刺激性饮品####浓茶、咖啡、酒以及吸烟都会使心率加快。",
                "发热和贫血####体温升高或血红蛋白减少时，心脏需要加快跳动来满足身体需要。",
                "甲状腺功能亢进####甲状腺激素过多会使代谢加快，静息心率明显增快。",
                "心脏疾病####心肌炎、心力衰竭、心律失常等疾病也会引起心动过速。");
        String results = paragraphs(
                "心慌胸闷####心率过快时常感到心慌、胸闷、气短。",
                "心肌供血不足####心跳过快时心脏舒张时间缩短，心肌供血减少，可能诱发心绞痛。",
                "头晕乏力####心脏每次泵出的血量减少，可引起头晕、乏力，严重时晕厥。");
        return new String[] { reasons, results };
    }

    /**
     * Reached for ("ECG", "low"); five reason items and three result items.
     */
    private static String[] ecgLow() {
        String reasons = paragraphs(
                "长期锻炼####运动员和经常锻炼的人心脏功能好，静息心率偏慢属于正常现象。",
                "睡眠状态####睡眠时新陈代谢降低，心率会比白天慢。",
                "药物影响####服用β受体阻滞剂、地高辛等药物可使心率减慢。",
                "心脏传导异常####窦房结功能减退或房室传导阻滞，会使心跳明显变慢。",
                "甲状腺功能减退####代谢降低也会使心率减慢。");
        String results = paragraphs(
                "头晕乏力####心率过慢时心脏泵出的血量减少，可出现头晕、乏力、精神差。",
                "胸闷气短####活动时心率不能相应加快，容易感到胸闷、气短。",
                "晕厥####心率严重过慢可引起脑部缺血而晕厥，需要尽快就医。");
        return new String[] { reasons, results };
    }

    /**
     * Reached for ("weight", "high").
     */
    private static String[] weightHigh() {
        String reasons = paragraphs(
                "热量过剩####吃进去的热量多于消耗的热量，多余的部分会变成脂肪储存起来。",
                "缺少运动####久坐少动使能量消耗减少，脂肪逐渐堆积。",
                "饮食习惯####爱吃油炸食品、甜食、夜宵，吃饭过快，都容易使体重增加。",
                "作息不规律####长期熬夜、睡眠不足会扰乱激素分泌，使食欲增加。",
                "遗传和疾病####肥胖有一定的家族倾向，某些内分泌疾病和药物也会使体重增加。");
        String results = paragraphs(
                "心脑血管疾病####肥胖会增加高血压、高血脂、冠心病和脑卒中的风险。",
                "糖尿病####腹部脂肪过多会降低胰岛素的作用，容易发展为2型糖尿病。",
                "关节损伤####体重过大会加重膝关节、腰椎的负担，引起关节疼痛。",
                "打鼾和呼吸暂停####颈部脂肪堆积会使气道变窄，睡眠时打鼾甚至呼吸暂停。");
        return new String[] { reasons, results };
    }

    /**
     * Reached for ("weight", "low"), the last of the twelve combinations that checkReasons maps to
     * a builder.
     */
    private static String[] weightLow() {
        String reasons = paragraphs(
                "摄入不足####饮食量少、挑食或过度节食，身体得不到足够的营养。",
                "消化吸收不良####胃肠道疾病会影响营养的消化和吸收。",
                "消耗过多####甲状腺功能亢进、糖尿病等疾病会使身体消耗增加，体重下降。",
                "精神因素####长期压力大、情绪低落会影响食欲，使体重减轻。");
        String results = paragraphs(
                "抵抗力下降####营养不足会使抵抗力下降，容易感冒和感染。",
                "骨质疏松####体重过轻的人骨量往往偏低，骨折的风险增加。",
                "贫血####缺少蛋白质和铁等营养，容易出现贫血，表现为面色苍白、乏力。",
                "月经不调####女性体重过低可能引起内分泌紊乱，出现月经不调。");
        // Like every builder, this returns a new two-element array, so a caller that changes it
        // does not change what later calls return.
        return new String[] { reasons, results };
    }
}
