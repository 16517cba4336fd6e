/**
 * Text strings used by the UI.
 */
public class UiStrings {

    /** работа с текстами */
    private static final String strings[] = new String[] {
        //0
        "Кампания",
        "Вибрация",
        "Выкл. вибрацию",
        "Справка",
        "Выход",
        "Назад",
        "Пауза",
        "Продолжить",
        "Удалить сохранения",
        "Главное меню",
        //10
        "Operation Flashpoint:",
        "Dragon Rising",
        " ",
        "",
        "[Перевод]",
        "Перевел на русский язык",
        "John Doe (J-doe).",
        "",
        "translator.example",
        " ",
        //20
        "",
        " ",
        " ",
        "",
        " ",
        " ",
        "",
        " ",
        " ",
        " ",
        //30
        "",
        "",
        "",
        "",
        "",
        "Выбор уровня",
        "Загрузка...",
        "Настройки",
        "",
        "Звук: Вкл",
        //40
        "Звук: Выкл",
        "",
        "Нажмите 5, чтобы начать",
        "Начало войны",
        "Огненный фронт",
        "Позади вражеских линий",
        "Ожесточенные бои",
        "Уничтожение врага",
        "Зачистка позиций",
        "Развязка",
        //50
        "Война началась",
        "Решающая битва!",
        "Последний бой",
        "Скорость пули: По умолчанию",
        "Скорость пули: Средняя",
        "Скорость пули: Быстрая",
        "...",
        "...",
        "...",
        "Конец игры",
        //60
        "Закрыто",
        "Опасайтесь патруля, они очень бдительны!",
        "Остерегайтесь пулеметов они смертельно опасны!",
        "Вражеские линии позади.",
        "Хорошая работа... Продолжай в том же духе.",
        "Мы почти у цели. Отчисти вражеские позиции!",
        "Вражеские позиции разбиты, но не стоит расслабляться, впереди много других задач!",
        "Отличная работа, для облегчения заданий, используй более мощное оружие.",
        "Ворота открыты.",
        "...",
        //70
        "...",
        "Война никогда не закончится, но будьте всегда на готове. Бог благословит вас, Герои!",
        "Продолжить",
        "Уровень сложности",
        "Новобранец",
        "Опытный",
        "Ветеран",     
        "Удалить сохранения",
        "Начать все сначала?",        
        "Да",
        //80 
        "Нет",  
        "Уровень",
        "...",
        "Игроки",
        "Боеприпасы",
        "Враг",
        "Выход",
        "Развернуть",
        "Легенда",
        "Карта",
        //90
        "Жизни",
        "Очки",
        "Результаты",
        "Нажмите 5",
        "Имя",  
        "Уровень",
        "Нажмите любую клавишу",
        "Чтобы пройти дальше, вам нужно подобрать ключ!",
        "Не доступна",
        "Быстрый игры",
        //100
        "Броня",
        "Запуск уровня"
    };
    /**
     * strings is the only row, so the first argument of getText has to be 0. Any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String [][] textTable = { strings };

    public static int menuIndex = 0;

    /**
     * Each TEXT_n equals n, the position of its entry in strings, so getText(0, TEXT_42) returns
     * entry 42. Entry 0 has no constant, and 102 entries exist, indexes 0 through 101.
     */
    public static final int TEXT_1 = 1;
    public static final int TEXT_2 = 2;
    public static final int TEXT_3 = 3;
    public static final int TEXT_4 = 4;
    public static final int TEXT_5 = 5;
    public static final int TEXT_6 = 6;
    public static final int TEXT_7 = 7;
    public static final int TEXT_8 = 8;
    public static final int TEXT_9 = 9;
    /**
     * Entries 10 to 19 hold two title lines and credit lines, with several blank or single-space
     * entries between them.
     */
    public static final int TEXT_10 = 10;
    public static final int TEXT_11 = 11;
    public static final int TEXT_12 = 12;
    public static final int TEXT_13 = 13;
    public static final int TEXT_14 = 14;
    public static final int TEXT_15 = 15;
    public static final int TEXT_16 = 16;
    public static final int TEXT_17 = 17;
    public static final int TEXT_18 = 18;
    public static final int TEXT_19 = 19;
    /**
     * Entries 20 through 34 are all empty or a single space, so drawing them shows nothing.
     */
    public static final int TEXT_20 = 20;
    public static final int TEXT_21 = 21;
    public static final int TEXT_22 = 22;
    public static final int TEXT_23 = 23;
    public static final int TEXT_24 = 24;
    public static final int TEXT_25 = 25;
    public static final int TEXT_26 = 26;
    public static final int TEXT_27 = 27;
    public static final int TEXT_28 = 28;
    public static final int TEXT_29 = 29;
    public static final int TEXT_30 = 30;
    public static final int TEXT_31 = 31;
    public static final int TEXT_32 = 32;
    public static final int TEXT_33 = 33;
    public static final int TEXT_34 = 34;
    public static final int TEXT_35 = 35;
    public static final int TEXT_36 = 36;
    public static final int TEXT_37 = 37;
    public static final int TEXT_38 = 38;
    /**
     * The sound-on label at 39 and the sound-off label at 40 sit next to each other.
     */
    public static final int TEXT_39 = 39;
    public static final int TEXT_40 = 40;
    public static final int TEXT_41 = 41;
    public static final int TEXT_42 = 42;
    /**
     * Entries 43 through 52 are ten short headings in a row.
     */
    public static final int TEXT_43 = 43;
    public static final int TEXT_44 = 44;
    public static final int TEXT_45 = 45;
    public static final int TEXT_46 = 46;
    public static final int TEXT_47 = 47;
    public static final int TEXT_48 = 48;
    public static final int TEXT_49 = 49;
    public static final int TEXT_50 = 50;
    public static final int TEXT_51 = 51;
    public static final int TEXT_52 = 52;
    /**
     * Entries 53, 54 and 55 are the bullet-speed choices in order: default, medium, fast.
     */
    public static final int TEXT_53 = 53;
    public static final int TEXT_54 = 54;
    public static final int TEXT_55 = 55;
    public static final int TEXT_56 = 56;
    public static final int TEXT_57 = 57;
    public static final int TEXT_58 = 58;
    public static final int TEXT_59 = 59;
    /**
     * Entries 61 to 71 are longer message lines, and 69 and 70 hold only "...".
     */
    public static final int TEXT_60 = 60;
    public static final int TEXT_61 = 61;
    public static final int TEXT_62 = 62;
    public static final int TEXT_63 = 63;
    public static final int TEXT_64 = 64;
    public static final int TEXT_65 = 65;
    public static final int TEXT_66 = 66;
    public static final int TEXT_67 = 67;
    public static final int TEXT_68 = 68;
    public static final int TEXT_69 = 69;
    public static final int TEXT_70 = 70;
    public static final int TEXT_71 = 71;
    public static final int TEXT_72 = 72;
    /**
     * Entry 73 is the difficulty heading, and 74 to 76 name the three levels from recruit to
     * veteran.
     */
    public static final int TEXT_73 = 73;
    public static final int TEXT_74 = 74;
    public static final int TEXT_75 = 75;
    public static final int TEXT_76 = 76;
    public static final int TEXT_77 = 77;
    /**
     * Entry 78 asks whether to start over, and 79 and 80 hold its yes and no answers.
     */
    public static final int TEXT_78 = 78;
    public static final int TEXT_79 = 79;
    public static final int TEXT_80 = 80;
    public static final int TEXT_81 = 81;
    public static final int TEXT_82 = 82;
    public static final int TEXT_83 = 83;
    /**
     * The same text appears under more than one index, such as exit at 4 and 86, continue at 7 and
     * 72 and delete saves at 8 and 77. Editing one entry leaves its twin unchanged.
     */
    public static final int TEXT_84 = 84;
    public static final int TEXT_85 = 85;
    public static final int TEXT_86 = 86;
    public static final int TEXT_87 = 87;
    public static final int TEXT_88 = 88;
    public static final int TEXT_89 = 89;
    public static final int TEXT_90 = 90;
    public static final int TEXT_91 = 91;
    public static final int TEXT_92 = 92;
    public static final int TEXT_93 = 93;
    public static final int TEXT_94 = 94;
    public static final int TEXT_95 = 95;
    public static final int TEXT_96 = 96;
    public static final int TEXT_97 = 97;
    public static final int TEXT_98 = 98;
    public static final int TEXT_99 = 99;
    public static final int TEXT_100 = 100;
    /**
     * This is the last valid index. Strings appended after it get index 102 onward and have no
     * constant.
     */
    public static final int TEXT_101 = 101;

    /**
     * Returns the stored entry with no bounds check, so an index outside 0..101 throws
     * ArrayIndexOutOfBoundsException. Empty and single-space entries come back as they are.
     */
    public static String getText(int a, int number){
        String text = textTable[a][number];
        return text;
    }
    public static int lastIndex = 0;

}
