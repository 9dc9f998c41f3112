/*
 * Gives 124 letter-coded int fields fixed values, assigned one by one in a static initializer
 * rather than in their declarations. That makes each field a blank final and not a compile-time
 * constant, so a caller reads the value at run time, and its first access triggers initialization
 * of this class. The assignments follow declaration order, and the values rise strictly from
 * 2131165279 for drawablea to 2131166005 for drawablet1. The class has no methods, and nothing in
 * it reads the fields.
 */
package app.resid.drawable;

/**
 * Holds only static fields; being final, it cannot be extended, so no subclass can hide these
 * fields with same-named ones of its own.
 */
public final class DrawableIds{

    /**
     * Names follow a fixed pattern: a through z, then A through Z, then the same 52 letters with
     * suffix 0, then a1 through t1, giving 26+26+26+26+20 = 124 fields. The local idN that feeds
     * each field has N equal to the field's position in this list, so drawablea pairs with id1 and
     * drawableA with id27.
     */
    public static final int drawablea;
    public static final int drawableb;
    public static final int drawablec;
    public static final int drawabled;
    public static final int drawablee;
    public static final int drawablef;
    public static final int drawableg;
    public static final int drawableh;
    public static final int drawablei;
    public static final int drawablej;
    public static final int drawablek;
    public static final int drawablel;
    public static final int drawablem;
    public static final int drawablen;
    public static final int drawableo;
    public static final int drawablep;
    public static final int drawableq;
    public static final int drawabler;
    public static final int drawables;
    public static final int drawablet;
    public static final int drawableu;
    public static final int drawablev;
    public static final int drawablew;
    public static final int drawablex;
    public static final int drawabley;
    public static final int drawablez;

    /**
     * Fields 27 to 52. Java treats drawablea and drawableA as distinct names, so letter case alone
     * separates this group from the one above.
     */
    public static final int drawableA;
    public static final int drawableB;
    public static final int drawableC;
    public static final int drawableD;
    public static final int drawableE;
    public static final int drawableF;
    public static final int drawableG;
    public static final int drawableH;
    public static final int drawableI;
    public static final int drawableJ;
    public static final int drawableK;
    public static final int drawableL;
    public static final int drawableM;
    public static final int drawableN;
    public static final int drawableO;
    public static final int drawableP;
    public static final int drawableQ;
    public static final int drawableR;
    public static final int drawableS;
    public static final int drawableT;
    public static final int drawableU;
    public static final int drawableV;
    public static final int drawableW;
    public static final int drawableX;
    public static final int drawableY;
    public static final int drawableZ;

    /**
     * Fields 53 to 78, fed by id53 to id78. A suffix carries no fixed offset: drawablea0 is
     * 2131165799, while drawablea is 2131165279.
     */
    public static final int drawablea0;
    public static final int drawableb0;
    public static final int drawablec0;
    public static final int drawabled0;
    public static final int drawablee0;
    public static final int drawablef0;
    public static final int drawableg0;
    public static final int drawableh0;
    public static final int drawablei0;
    public static final int drawablej0;
    public static final int drawablek0;
    public static final int drawablel0;
    public static final int drawablem0;
    public static final int drawablen0;
    public static final int drawableo0;
    public static final int drawablep0;
    public static final int drawableq0;
    public static final int drawabler0;
    public static final int drawables0;
    public static final int drawablet0;
    public static final int drawableu0;
    public static final int drawablev0;
    public static final int drawablew0;
    public static final int drawablex0;
    public static final int drawabley0;
    public static final int drawablez0;

    /**
     * Fields 79 to 104. drawableA0 (2131165889) is only one above drawablez0 (2131165888), so this
     * group continues the same ascending run.
     */
    public static final int drawableA0;
    public static final int drawableB0;
    public static final int drawableC0;
    public static final int drawableD0;
    public static final int drawableE0;
    public static final int drawableF0;
    public static final int drawableG0;
    public static final int drawableH0;
    public static final int drawableI0;
    public static final int drawableJ0;
    public static final int drawableK0;
    public static final int drawableL0;
    public static final int drawableM0;
    public static final int drawableN0;
    public static final int drawableO0;
    public static final int drawableP0;
    public static final int drawableQ0;
    public static final int drawableR0;
    public static final int drawableS0;
    public static final int drawableT0;
    public static final int drawableU0;
    public static final int drawableV0;
    public static final int drawableW0;
    public static final int drawableX0;
    public static final int drawableY0;
    public static final int drawableZ0;

    /**
     * The suffix-1 group stops at t1, so it has 20 fields. A field added here without an
     * assignment in the static block fails to compile, because a blank static final must be
     * definitely assigned exactly once during class initialization, and a second assignment is
     * rejected as well.
     */
    public static final int drawablea1;
    public static final int drawableb1;
    public static final int drawablec1;
    public static final int drawabled1;
    public static final int drawablee1;
    public static final int drawablef1;
    public static final int drawableg1;
    public static final int drawableh1;
    public static final int drawablei1;
    public static final int drawablej1;
    public static final int drawablek1;
    public static final int drawablel1;
    public static final int drawablem1;
    public static final int drawablen1;
    public static final int drawableo1;
    public static final int drawablep1;
    public static final int drawableq1;
    public static final int drawabler1;
    public static final int drawables1;
    public static final int drawablet1;

    static {
        // Each step copies a literal into a fresh local and then into the field; the local is used
        // nowhere else. Because values rise strictly in this order, the smallest is here, and no
        // two fields share a value, so looking up a field from its value is unambiguous.
        int id1 = 2131165279;
        drawablea = id1;

        // Values are not contiguous. 2131165288 - 2131165279 = 9, so drawablea + 1 is 2131165280,
        // which no field in this class holds, and no field can be derived from another by adding
        // an offset.
        int id2 = 2131165288;
        drawableb = id2;

        // Some neighbours do differ by one: 2131165289 = 2131165288 + 1, so drawablec equals
        // drawableb + 1, but that holds only case by case.
        int id3 = 2131165289;
        drawablec = id3;

        int id4 = 2131165292;
        drawabled = id4;

        int id5 = 2131165295;
        drawablee = id5;

        int id6 = 2131165296;
        drawablef = id6;

        int id7 = 2131165299;
        drawableg = id7;

        int id8 = 2131165301;
        drawableh = id8;

        int id9 = 2131165303;
        drawablei = id9;

        int id10 = 2131165321;
        drawablej = id10;

        int id11 = 2131165330;
        drawablek = id11;

        int id12 = 2131165331;
        drawablel = id12;

        int id13 = 2131165332;
        drawablem = id13;

        int id14 = 2131165333;
        drawablen = id14;

        int id15 = 2131165334;
        drawableo = id15;

        int id16 = 2131165336;
        drawablep = id16;

        int id17 = 2131165355;
        drawableq = id17;

        int id18 = 2131165356;
        drawabler = id18;

        int id19 = 2131165357;
        drawables = id19;

        int id20 = 2131165369;
        drawablet = id20;

        int id21 = 2131165372;
        drawableu = id21;

        int id22 = 2131165375;
        drawablev = id22;

        int id23 = 2131165376;
        drawablew = id23;

        int id24 = 2131165377;
        drawablex = id24;

        int id25 = 2131165383;
        drawabley = id25;

        // This is the widest step in the lowercase group: drawablez is 2131165437, 54 above
        // drawabley's 2131165383.
        int id26 = 2131165437;
        drawablez = id26;

        // The run carries on across the change of case: drawableA at 2131165467 is 30 above
        // drawablez. Group boundaries in the names therefore match no reset in the values.
        int id27 = 2131165467;
        drawableA = id27;

        int id28 = 2131165468;
        drawableB = id28;

        int id29 = 2131165469;
        drawableC = id29;

        int id30 = 2131165474;
        drawableD = id30;

        int id31 = 2131165481;
        drawableE = id31;

        int id32 = 2131165483;
        drawableF = id32;

        int id33 = 2131165484;
        drawableG = id33;

        int id34 = 2131165485;
        drawableH = id34;

        int id35 = 2131165493;
        drawableI = id35;

        int id36 = 2131165494;
        drawableJ = id36;

        int id37 = 2131165495;
        drawableK = id37;

        int id38 = 2131165497;
        drawableL = id38;

        int id39 = 2131165499;
        drawableM = id39;

        int id40 = 2131165500;
        drawableN = id40;

        int id41 = 2131165501;
        drawableO = id41;

        int id42 = 2131165503;
        drawableP = id42;

        int id43 = 2131165558;
        drawableQ = id43;

        int id44 = 2131165559;
        drawableR = id44;

        int id45 = 2131165560;
        drawableS = id45;

        int id46 = 2131165561;
        drawableT = id46;

        int id47 = 2131165563;
        drawableU = id47;

        int id48 = 2131165564;
        drawableV = id48;

        int id49 = 2131165565;
        drawableW = id49;

        int id50 = 2131165566;
        drawableX = id50;

        int id51 = 2131165630;
        drawableY = id51;

        int id52 = 2131165632;
        drawableZ = id52;

        // drawablea0 is 2131165799, 167 above drawableZ's 2131165632. That is the largest step
        // between neighbouring assignments in this class.
        int id53 = 2131165799;
        drawablea0 = id53;

        int id54 = 2131165816;
        drawableb0 = id54;

        int id55 = 2131165818;
        drawablec0 = id55;

        int id56 = 2131165819;
        drawabled0 = id56;

        int id57 = 2131165820;
        drawablee0 = id57;

        int id58 = 2131165821;
        drawablef0 = id58;

        int id59 = 2131165824;
        drawableg0 = id59;

        int id60 = 2131165832;
        drawableh0 = id60;

        int id61 = 2131165833;
        drawablei0 = id61;

        int id62 = 2131165834;
        drawablej0 = id62;

        int id63 = 2131165835;
        drawablek0 = id63;

        int id64 = 2131165842;
        drawablel0 = id64;

        int id65 = 2131165843;
        drawablem0 = id65;

        int id66 = 2131165844;
        drawablen0 = id66;

        int id67 = 2131165847;
        drawableo0 = id67;

        int id68 = 2131165852;
        drawablep0 = id68;

        int id69 = 2131165853;
        drawableq0 = id69;

        int id70 = 2131165869;
        drawabler0 = id70;

        int id71 = 2131165872;
        drawables0 = id71;

        int id72 = 2131165873;
        drawablet0 = id72;

        int id73 = 2131165876;
        drawableu0 = id73;

        int id74 = 2131165880;
        drawablev0 = id74;

        int id75 = 2131165881;
        drawablew0 = id75;

        int id76 = 2131165885;
        drawablex0 = id76;

        int id77 = 2131165887;
        drawabley0 = id77;

        int id78 = 2131165888;
        drawablez0 = id78;

        int id79 = 2131165889;
        drawableA0 = id79;

        int id80 = 2131165890;
        drawableB0 = id80;

        int id81 = 2131165892;
        drawableC0 = id81;

        int id82 = 2131165896;
        drawableD0 = id82;

        int id83 = 2131165897;
        drawableE0 = id83;

        int id84 = 2131165899;
        drawableF0 = id84;

        // From drawableG0 (2131165901) to drawableS0 (2131165913) the values step by exactly one
        // across 13 fields. For example, drawableM0 sits six places after drawableG0, giving
        // 2131165901 + 6 = 2131165907.
        int id85 = 2131165901;
        drawableG0 = id85;

        int id86 = 2131165902;
        drawableH0 = id86;

        int id87 = 2131165903;
        drawableI0 = id87;

        int id88 = 2131165904;
        drawableJ0 = id88;

        int id89 = 2131165905;
        drawableK0 = id89;

        int id90 = 2131165906;
        drawableL0 = id90;

        int id91 = 2131165907;
        drawableM0 = id91;

        int id92 = 2131165908;
        drawableN0 = id92;

        int id93 = 2131165909;
        drawableO0 = id93;

        int id94 = 2131165910;
        drawableP0 = id94;

        int id95 = 2131165911;
        drawableQ0 = id95;

        int id96 = 2131165912;
        drawableR0 = id96;

        int id97 = 2131165913;
        drawableS0 = id97;

        // The one-step run breaks at drawableT0, whose 2131165923 is 10 above drawableS0.
        int id98 = 2131165923;
        drawableT0 = id98;

        int id99 = 2131165924;
        drawableU0 = id99;

        int id100 = 2131165935;
        drawableV0 = id100;

        int id101 = 2131165936;
        drawableW0 = id101;

        int id102 = 2131165937;
        drawableX0 = id102;

        int id103 = 2131165938;
        drawableY0 = id103;

        int id104 = 2131165939;
        drawableZ0 = id104;

        int id105 = 2131165940;
        drawablea1 = id105;

        int id106 = 2131165941;
        drawableb1 = id106;

        int id107 = 2131165943;
        drawablec1 = id107;

        int id108 = 2131165946;
        drawabled1 = id108;

        int id109 = 2131165953;
        drawablee1 = id109;

        int id110 = 2131165956;
        drawablef1 = id110;

        int id111 = 2131165959;
        drawableg1 = id111;

        int id112 = 2131165972;
        drawableh1 = id112;

        int id113 = 2131165977;
        drawablei1 = id113;

        int id114 = 2131165987;
        drawablej1 = id114;

        int id115 = 2131165988;
        drawablek1 = id115;

        // The last nine fields, drawablel1 through drawablet1, again step by exactly one, from
        // 2131165997 to 2131166005.
        int id116 = 2131165997;
        drawablel1 = id116;

        int id117 = 2131165998;
        drawablem1 = id117;

        int id118 = 2131165999;
        drawablen1 = id118;

        int id119 = 2131166000;
        drawableo1 = id119;

        int id120 = 2131166001;
        drawablep1 = id120;

        int id121 = 2131166002;
        drawableq1 = id121;

        int id122 = 2131166003;
        drawabler1 = id122;

        int id123 = 2131166004;
        drawables1 = id123;

        // drawablet1 holds the largest value, 2131166005. The class spans 2131166005 - 2131165279
        // = 726, so it uses 124 of the 727 values in that range. IconIds states that its numbered
        // values all lie above this one, so raising any value here to 2131230813 (icona) or more
        // would make that statement false.
        int id124 = 2131166005;
        drawablet1 = id124;
    }


}
