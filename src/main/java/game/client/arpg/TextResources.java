/*
 * Holds the game's display text, menu labels, tips, script keyword tokens and resource path pieces
 * as static fields, so other code reads them directly without creating an instance. Arrays are
 * read by index, so an entry's position decides which text a given index returns. Every field
 * except mainMenuItems is public, and every field except the first four arrays is non-final, so
 * any caller can reassign them at runtime.
 */
package game.client.arpg;

/**
 * Declared final, so it cannot be subclassed, but no constructor is written, so the default one
 * still allows instances even though every member is static.
 */
public final class TextResources {
    /**
     * Package-private, unlike the other arrays, so only code in game.client.arpg can read it. The
     * final modifier fixes the reference, but the seven slots can still be overwritten.
     */
    static final String[] mainMenuItems = new String[] {
        "Chơi mới", "Đọc lưu trữ", "nhiều hơn trò chơi", "cài đặt", "Giới thiệu", "Hướng dẫn", "Thoát khỏi trò chơi"
    };
    public static final String[] optionMenuItems = new String[] {
        "Đọc lưu trữ", "thanh âm thiết trí", "trợ giúp", "Trở lại Menu", "Lưu trò chơi"
    };
    public static final String[] categoryNames = new String[] {
        "thuộc tính", "kỹ năng", "Bản đồ", "thành tựu", "hệ thống"
    };
    /**
     * Ten entries, valid indices 0 to 9. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public static String[] tips = new String[] {
        "Đứng bên cạnh các nấm linh thiêng, có thể không ngừng khôi phục MP cùng HP",
        "Tiêu huỷ gỗ thối thiêng liêng, sẽ có một đạo cụ hiếm",
        "Hiện nay đã triệu tập các tr\u01a1\u0323 thu\u0309, bạn không thể triệu tập tr\u01a1\u0323 thu\u0309 khác",
        "Mỗi cấp độ có một bản đồ ẩn, chúng ta nên tận tâm để khám phá",
        "Súng Gallon tấn công tháp pháo, sức mạnh hủy diệt!",
        "Bấm phím 0 để đúc Thăng Long kích, bạn có thể chọn một con quái vật có sản phẩm nào, và sau đó tiến hành đập",
        "Với sự gia tăng trong những đòn combo, tốc độ phục hồi MP cũng được tăng lên đáng kể",
        "Bấm 1  kỹ năng Sẫm huyết ấn, các quái vật trong trạng thái gần cái chết, trong nháy mắt biến thành đạo cụ vật phẩm",
        "Thường xuyên nâng cấp vũ khí, vũ khí sẽ thay đổi mạnh mẽ",
        "Nếu không đủ bộ nhớ, hãy tắt âm nhạc, sẽ nhận được nhiều hơn bộ nhớ"
    };
    /**
     * Holds the same "0" as emptyValue, but the two are separate fields, so reassigning one leaves
     * the other unchanged.
     */
    public static String defaultFlag = "0";
    public static String horizontalText = "lý ngang";
    /**
     * This field and the commands below hold camelCase identifier tokens rather than player-facing
     * sentences, so changing a value changes the token itself, not a label.
     */
    public static String jumpMapCommand = "jumpMap";
    public static String talkCommand = "talk";
    public static String shakeCommand = "shake";
    public static String flashCommand = "flash";
    public static String zoomCommand = "zoom";
    public static String emptyValue = "0";
    public static String mapNameCommand = "mapName";
    public static String playCGCommand = "playCG";
    public static String scenaMsgCommand = "scenaMsg";
    public static String moveScreenCommand = "moveScreen";
    public static String questCompletedText = "nhiệm vụ được hoàn thành";
    public static String achievementCompletedText = "thành tựu hoàn thành";
    public static String colorChangedText = "thay đổi màu sắc";
    public static String descendText = "xuống khi";
    public static String saveProgressPrompt = "Cần lưu tiến bộ?";
    public static String overwritePrompt = "Bạn có muốn ghi đè ?";
    public static String saveCompleteText = "Lưu hoàn thành";
    public static String saveGameTitle = "Lưu trò chơi";
    public static String noSaveDataText = "không có lưu trữ";
    public static String deleteRecordsPrompt = "Xóa các bản ghi?";
    public static String arrowKeysHint = "Phím mũi tên trái / phải để điều chỉnh âm lượng";
    public static String volumeLabel = "Âm lượng";
    public static String returnToMenuPrompt = "Bạn chắc chắn rằng bạn muốn quay trở lại menu chính?";
    public static String noRecordMessage = "Không có ghi chép, xin vui lòng chọn lại!";
    public static String itemPrefix = "Nhận";
    public static String pointText = "点";
    public static String maxHpBoostText = "Tăng lượng HP tối đa";
    public static String maxMpBoostText = "Tăng lượng MP tối đa";
    public static String levelLabel = "Level:";
    /**
     * Each extension keeps its leading dot, so a base name plus an extension needs no separator,
     * for example "boss" + midExtension gives "boss.mid".
     */
    public static String midExtension = ".mid";
    public static String datExtension = ".dat";
    public static String binExtension = ".bin";
    public static String pngExtension = ".png";
    public static String iExtension = ".i";
    public static String aExtension = ".a";
    /**
     * Some folders end in a slash and some do not. spriteFolder + "a" + pngExtension gives
     * "/sprite/a.png", while faceFolder + "1" + pngExtension gives "/face1.png", with no separator
     * after the folder.
     */
    public static String faceFolder = "/face";
    public static String spriteFolder = "/sprite/";
    public static String cgFolder = "/cg";
    public static String mapFolder = "/map/";
    public static String iconFolder = "/icon";
    /**
     * A complete path with its own ".dat" suffix, kept as a separate literal, so changing
     * datExtension does not change it.
     */
    public static String monsterDataPath = "/monster.dat";
    /**
     * Five rank labels, indices 0 to 4, in rising order from the first entry to the last.
     */
    public static String[] rankNames = new String[] {
        "Sơ cấp", "Trung cấp", "高级", "đại sư cấp", "Full cấp"
    };
    public static String[] armorClassNames = new String[] {
        "Thường dân", "Đẳng giáp", "giáp nhẹ", "thiết giáp", "khôi giáp"
    };
    public static String[] killTypeNames = new String[] {
        "Sẫm chi kiếm", "vực sâu chi kiếm", "tai nạn chi kiếm", "theo thiên sứ máu", "diệt thế chi nhận"
    };
    /**
     * Four messages, indices 0 to 3. Entries 0 and 2 are identical, and only entry 3 describes the
     * weapon reaching its maximum level.
     */
    public static String[] weaponUpgradeMessages = new String[] {
        "Thành công ! vũ khí thăng cấp !Tiếp tục trở nên mạnh m\u1ebb đi ! lần kế tiếp sẽ càng mạnh hơn",
        "Thành công ! vũ khí thăng cấp ! đạt được cổ đại mạnh nhất Ma thần “ xích ngươi tạp tư ”  kiếm , được đặt tên là “ tai nạn ” đích cự kiếm . tiếp tục trở nên mạnh m\u1ebb đi ! cái kế tiếp sẽ càng mạnh hơn",
        "Thành công ! vũ khí thăng cấp !Tiếp tục trở nên mạnh m\u1ebb đi ! lần kế tiếp sẽ càng mạnh hơn",
        "Thành công ! vũ khí đã max cấp !!!  vũ khí cuối cùng , có có thể hủy diệt hết thảy lực lượng . tận tình chém giết đi !"
    };
    /**
     * A single string rather than an array, so every armor upgrade shows the same text.
     */
    public static String armorUpgradeMessage = "Chúc mừng ! phòng cụ cấp bậc  áo giáp ! Bạn trông mạnh mẽ hơn , tiếp tục đi tới đi";
    /**
     * Four messages, indices 0 to 3, one more than swordDescriptions has.
     */
    public static String[] skillLevelMessages = new String[] {
        "Xin chúc mừng về mức độ kỹ năng của bạn sử dụng tốt những thứ của riêng họ để có được xuống để trải nghiệm!",
        "Xin chúc mừng về mức độ kỹ năng của bạn。 Có lẽ bạn đã biết rằng phần còn lại là phải!",
        "Chúc mừng bạn ! Kỹ năng cấp bậc ! còn ngất sao ? hoàn hảo không có gì để nói ！ luyện nữa luyện nữa ",
        "Xin chúc mừng về mức độ kỹ năng của bạn Không phải là một điều dễ dàng để bước đi trong bóng tối"
    };
    public static String[] mapTypeNames = new String[] {
        "sẫm huyết ấn", "Địa ngục thêm long pháo", "Ngất trời hải toàn chém", "Không gian tối"
    };
    /**
     * Contains an embedded "\n", so the hint spans two lines wherever the renderer honors
     * newlines.
     */
    public static String diamondHint = "Kim cương không đủ\nMẹo: thông qua Shaguai đạt được hoặc hoặc là dùng Sẫm huyết ấn lấy được nhiều hơn kim cương";
    public static String playerRoomName = "Người chơi phòng";
    public static String simpleRoomName = "tinh anh gian phòng";
    public static String bossRoomName = "Boss房间";
    public static String deathReloadMessage = "Nhân vật đã chết , chơi lại bản lưu";
    public static String loadMapText = "Đang tải dữ liệu bản đồ ...";
    public static String loadRoleText = "Đang tải dữ liệu ...";
    public static String loadScriptText = "Đang tải dữ liệu kịch bản ...";
    /**
     * Three entries, so only indices 0 to 2 are valid, fewer than killTypeNames holds.
     */
    public static String[] swordDescriptions = new String[] {
        "Thanh kiếm ngủ trong sự hỗn loạn của bóng tối sẽ sáng lên khi bóng tối bao trùm toàn bộ trái đất",
        "Kiếm còn người còn , kiếm mất người mất , dồn toàn sinh mạng , chỉ vì một người khác bắt đầu \u2015\u2015 Kiếm hào trứ",
        "Thảm sát với một thanh kiếm, được gọi là thu thập, người sử dụng thanh kiếm slayer đó, được biết đến như Juggernaut (Kiếm thánh)"
    };
    /**
     * Sixteen names, laid out four per source line, so index 4 * row + column picks an entry. For
     * example, row 2, column 1 gives index 9, "Kiếm hào".
     */
    public static String[] gemNames = new String[] {
        "bảo thạch tay mơ", "bảo thạch chuyên gia", "bảo thạch đạt", "đoạt bảo vua",
        "yêu thích ma cô", "nhiệt yêu ma cô", "dũng cảm", "hỗn độn con",
        "Sẫm con của", "Kiếm hào", "Kiếm Thần", "kinh thiên động địa",
        "trừ ma người", "phệ hồn người", "Thiên Chúa cuối cùng", "thần đích chúc phúc"
    };
}
