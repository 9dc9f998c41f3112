/*
 * Assigns int values to letter-coded fields and two named fields in a single static initializer,
 * in declaration order. The 126 letter-coded fields take literals that rise strictly from
 * 2131230813 for icona to 2131231421 for iconv1. The two named fields copy same-named fields of
 * R.drawable. The class has no methods and nothing in it reads the fields, so its only effect is
 * the values they hold once initialization ends.
 */
package app.resid.drawable;

/**
 * This follows the same layout as DrawableIds: 128 blank finals, each set once below and read at
 * class initialization rather than inlined. A switch cannot use them as case labels because they
 * are not constant expressions. Every numbered value here exceeds every value in DrawableIds, whose
 * largest is 2131166005; the two named drawables at the end take their ids from the generated R class.
 */
public final class IconIds{
    /**
     * Same naming pattern as DrawableIds, except that the suffix-1 group runs a1 through v1:
     * 26+26+26+26+22 = 126 letter-coded fields. The local idN in the static block matches the
     * field's position here, so icona is id1 and iconv1 is id126.
     */
    public static final int icona;
    public static final int iconb;
    public static final int iconc;
    public static final int icond;
    public static final int icone;
    public static final int iconf;
    public static final int icong;
    public static final int iconh;
    public static final int iconi;
    public static final int iconj;
    public static final int iconk;
    public static final int iconl;
    public static final int iconm;
    public static final int iconn;
    public static final int icono;
    public static final int iconp;
    public static final int iconq;
    public static final int iconr;
    public static final int icons;
    public static final int icont;
    public static final int iconu;
    public static final int iconv;
    public static final int iconw;
    public static final int iconx;
    public static final int icony;
    public static final int iconz;

    /**
     * Fields 27 to 52; the case of the letter alone tells iconA from icona.
     */
    public static final int iconA;
    public static final int iconB;
    public static final int iconC;
    public static final int iconD;
    public static final int iconE;
    public static final int iconF;
    public static final int iconG;
    public static final int iconH;
    public static final int iconI;
    public static final int iconJ;
    public static final int iconK;
    public static final int iconL;
    public static final int iconM;
    public static final int iconN;
    public static final int iconO;
    public static final int iconP;
    public static final int iconQ;
    public static final int iconR;
    public static final int iconS;
    public static final int iconT;
    public static final int iconU;
    public static final int iconV;
    public static final int iconW;
    public static final int iconX;
    public static final int iconY;
    public static final int iconZ;

    /**
     * Fields 53 to 78. icona0 (2131231163) is 350 above icona (2131230813), so a suffix carries no
     * fixed offset.
     */
    public static final int icona0;
    public static final int iconb0;
    public static final int iconc0;
    public static final int icond0;
    public static final int icone0;
    public static final int iconf0;
    public static final int icong0;
    public static final int iconh0;
    public static final int iconi0;
    public static final int iconj0;
    public static final int iconk0;
    public static final int iconl0;
    public static final int iconm0;
    public static final int iconn0;
    public static final int icono0;
    public static final int iconp0;
    public static final int iconq0;
    public static final int iconr0;
    public static final int icons0;
    public static final int icont0;
    public static final int iconu0;
    public static final int iconv0;
    public static final int iconw0;
    public static final int iconx0;
    public static final int icony0;
    public static final int iconz0;

    /**
     * Fields 79 to 104. iconA0 is 2131231230, three above iconz0's 2131231227.
     */
    public static final int iconA0;
    public static final int iconB0;
    public static final int iconC0;
    public static final int iconD0;
    public static final int iconE0;
    public static final int iconF0;
    public static final int iconG0;
    public static final int iconH0;
    public static final int iconI0;
    public static final int iconJ0;
    public static final int iconK0;
    public static final int iconL0;
    public static final int iconM0;
    public static final int iconN0;
    public static final int iconO0;
    public static final int iconP0;
    public static final int iconQ0;
    public static final int iconR0;
    public static final int iconS0;
    public static final int iconT0;
    public static final int iconU0;
    public static final int iconV0;
    public static final int iconW0;
    public static final int iconX0;
    public static final int iconY0;
    public static final int iconZ0;

    /**
     * This group ends at v1, two letters past where DrawableIds stops, and is followed by the two
     * fields that are not named by letter code.
     */
    public static final int icona1;
    public static final int iconb1;
    public static final int iconc1;
    public static final int icond1;
    public static final int icone1;
    public static final int iconf1;
    public static final int icong1;
    public static final int iconh1;
    public static final int iconi1;
    public static final int iconj1;
    public static final int iconk1;
    public static final int iconl1;
    public static final int iconm1;
    public static final int iconn1;
    public static final int icono1;
    public static final int iconp1;
    public static final int iconq1;
    public static final int iconr1;
    public static final int icons1;
    public static final int icont1;
    public static final int iconu1;
    public static final int iconv1;
    /**
     * These two fields, avatar_placeholder and post_button_enabled_background, are assigned from
     * another class rather than from a literal. Their numbers are therefore not visible in this
     * file, and the ascending order of the other fields says nothing about them.
     */
    public static final int avatar_placeholder;
    public static final int post_button_enabled_background;

    static {
        // The first literal, 2131230813, is 2131230813 - 2131166005 = 64808 above the largest
        // value in DrawableIds. A numbered id from either class can therefore be told apart by its
        // value alone.
        int id1 = 2131230813;
        icona = id1;

        int id2 = 2131230814;
        iconb = id2;

        // Gaps vary: iconc at 2131230819 is 5 above iconb, so iconb + 1 (2131230815) matches no
        // field here.
        int id3 = 2131230819;
        iconc = id3;

        int id4 = 2131230820;
        icond = id4;

        int id5 = 2131230821;
        icone = id5;

        int id6 = 2131230822;
        iconf = id6;

        int id7 = 2131230824;
        icong = id7;

        int id8 = 2131230825;
        iconh = id8;

        int id9 = 2131230826;
        iconi = id9;

        int id10 = 2131230827;
        iconj = id10;

        int id11 = 2131230830;
        iconk = id11;

        int id12 = 2131230831;
        iconl = id12;

        int id13 = 2131230836;
        iconm = id13;

        int id14 = 2131230837;
        iconn = id14;

        int id15 = 2131230839;
        icono = id15;

        int id16 = 2131230842;
        iconp = id16;

        // iconq jumps 59, from iconp's 2131230842 to 2131230901.
        int id17 = 2131230901;
        iconq = id17;

        int id18 = 2131230905;
        iconr = id18;

        int id19 = 2131230954;
        icons = id19;

        int id20 = 2131230955;
        icont = id20;

        int id21 = 2131230957;
        iconu = id21;

        int id22 = 2131230960;
        iconv = id22;

        int id23 = 2131230961;
        iconw = id23;

        int id24 = 2131230962;
        iconx = id24;

        int id25 = 2131230964;
        icony = id25;

        int id26 = 2131230965;
        iconz = id26;

        int id27 = 2131230978;
        iconA = id27;

        // iconB at 2131231067 is 89 above iconA's 2131230978. That is the largest step between
        // neighbouring assignments in this class.
        int id28 = 2131231067;
        iconB = id28;

        int id29 = 2131231068;
        iconC = id29;

        int id30 = 2131231069;
        iconD = id30;

        int id31 = 2131231070;
        iconE = id31;

        int id32 = 2131231071;
        iconF = id32;

        int id33 = 2131231074;
        iconG = id33;

        int id34 = 2131231075;
        iconH = id34;

        int id35 = 2131231077;
        iconI = id35;

        int id36 = 2131231080;
        iconJ = id36;

        int id37 = 2131231086;
        iconK = id37;

        int id38 = 2131231087;
        iconL = id38;

        int id39 = 2131231145;
        iconM = id39;

        int id40 = 2131231146;
        iconN = id40;

        int id41 = 2131231148;
        iconO = id41;

        int id42 = 2131231149;
        iconP = id42;

        int id43 = 2131231152;
        iconQ = id43;

        int id44 = 2131231153;
        iconR = id44;

        // From iconS (2131231155) to icond0 (2131231166) the values step by exactly one across 12
        // fields. This run crosses the boundary between the uppercase and suffix-0 groups, so
        // letter groups mark no gaps in the values.
        int id45 = 2131231155;
        iconS = id45;

        int id46 = 2131231156;
        iconT = id46;

        int id47 = 2131231157;
        iconU = id47;

        int id48 = 2131231158;
        iconV = id48;

        int id49 = 2131231159;
        iconW = id49;

        int id50 = 2131231160;
        iconX = id50;

        int id51 = 2131231161;
        iconY = id51;

        int id52 = 2131231162;
        iconZ = id52;

        int id53 = 2131231163;
        icona0 = id53;

        int id54 = 2131231164;
        iconb0 = id54;

        int id55 = 2131231165;
        iconc0 = id55;

        int id56 = 2131231166;
        icond0 = id56;

        int id57 = 2131231168;
        icone0 = id57;

        int id58 = 2131231173;
        iconf0 = id58;

        int id59 = 2131231181;
        icong0 = id59;

        int id60 = 2131231182;
        iconh0 = id60;

        int id61 = 2131231188;
        iconi0 = id61;

        int id62 = 2131231190;
        iconj0 = id62;

        int id63 = 2131231193;
        iconk0 = id63;

        int id64 = 2131231194;
        iconl0 = id64;

        int id65 = 2131231196;
        iconm0 = id65;

        int id66 = 2131231197;
        iconn0 = id66;

        int id67 = 2131231198;
        icono0 = id67;

        int id68 = 2131231199;
        iconp0 = id68;

        int id69 = 2131231200;
        iconq0 = id69;

        int id70 = 2131231202;
        iconr0 = id70;

        int id71 = 2131231218;
        icons0 = id71;

        int id72 = 2131231220;
        icont0 = id72;

        int id73 = 2131231221;
        iconu0 = id73;

        int id74 = 2131231222;
        iconv0 = id74;

        int id75 = 2131231223;
        iconw0 = id75;

        int id76 = 2131231224;
        iconx0 = id76;

        int id77 = 2131231226;
        icony0 = id77;

        int id78 = 2131231227;
        iconz0 = id78;

        int id79 = 2131231230;
        iconA0 = id79;

        int id80 = 2131231233;
        iconB0 = id80;

        int id81 = 2131231237;
        iconC0 = id81;

        int id82 = 2131231239;
        iconD0 = id82;

        int id83 = 2131231240;
        iconE0 = id83;

        int id84 = 2131231242;
        iconF0 = id84;

        int id85 = 2131231246;
        iconG0 = id85;

        int id86 = 2131231247;
        iconH0 = id86;

        int id87 = 2131231248;
        iconI0 = id87;

        int id88 = 2131231249;
        iconJ0 = id88;

        int id89 = 2131231257;
        iconK0 = id89;

        int id90 = 2131231258;
        iconL0 = id90;

        int id91 = 2131231261;
        iconM0 = id91;

        int id92 = 2131231264;
        iconN0 = id92;

        int id93 = 2131231266;
        iconO0 = id93;

        int id94 = 2131231269;
        iconP0 = id94;

        int id95 = 2131231270;
        iconQ0 = id95;

        int id96 = 2131231272;
        iconR0 = id96;

        int id97 = 2131231274;
        iconS0 = id97;

        int id98 = 2131231283;
        iconT0 = id98;

        // iconU0 at 2131231348 is 65 above iconT0's 2131231283, the second largest step here.
        int id99 = 2131231348;
        iconU0 = id99;

        int id100 = 2131231349;
        iconV0 = id100;

        int id101 = 2131231350;
        iconW0 = id101;

        int id102 = 2131231352;
        iconX0 = id102;

        int id103 = 2131231353;
        iconY0 = id103;

        int id104 = 2131231355;
        iconZ0 = id104;

        int id105 = 2131231356;
        icona1 = id105;

        int id106 = 2131231371;
        iconb1 = id106;

        int id107 = 2131231372;
        iconc1 = id107;

        int id108 = 2131231378;
        icond1 = id108;

        int id109 = 2131231380;
        icone1 = id109;

        int id110 = 2131231381;
        iconf1 = id110;

        // From icong1 (2131231387) to iconn1 (2131231394) the values rise by one per field, eight
        // fields in a row.
        int id111 = 2131231387;
        icong1 = id111;

        int id112 = 2131231388;
        iconh1 = id112;

        int id113 = 2131231389;
        iconi1 = id113;

        int id114 = 2131231390;
        iconj1 = id114;

        int id115 = 2131231391;
        iconk1 = id115;

        int id116 = 2131231392;
        iconl1 = id116;

        int id117 = 2131231393;
        iconm1 = id117;

        int id118 = 2131231394;
        iconn1 = id118;

        int id119 = 2131231398;
        icono1 = id119;

        int id120 = 2131231401;
        iconp1 = id120;

        int id121 = 2131231407;
        iconq1 = id121;

        int id122 = 2131231410;
        iconr1 = id122;

        int id123 = 2131231412;
        icons1 = id123;

        int id124 = 2131231414;
        icont1 = id124;

        int id125 = 2131231420;
        iconu1 = id125;

        // iconv1 takes the last and largest literal, 2131231421. The literals span 2131231421 -
        // 2131230813 = 608, so 126 of the 609 values in that range are used. No local follows
        // id126, because the two remaining fields take their values from R.drawable.
        int id126 = 2131231421;
        iconv1 = id126;

        // These two assignments come after every numbered one. Each reads the same-named field of
        // R.drawable, so renaming either field there needs the same change here or compilation
        // fails.
        avatar_placeholder = flipboard.app.R.drawable.avatar_placeholder;
        post_button_enabled_background = flipboard.app.R.drawable.post_button_enabled_background;
    }


}
