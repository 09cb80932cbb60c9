-- Lokálna schéma EKO programu PC Kasa.
-- Stand-in: Oracle server nahrádza H2 v režime Oracle (jdbc:h2:<súbor>;MODE=Oracle).
-- Tabuľky a stĺpce sú len tie, ktoré program číta a zapisuje. Každá tabuľka má kľúč xx
-- a stĺpce zmien xc (počítadlo), xio/xid (kto/kedy vložil), xuo/xud (kto/kedy zmenil).
-- Riadok verzie projektu EKO zodpovedá verzii programu (kasa.AppInfo.VERSION).

-- ============================== verzia schémy ==============================

CREATE TABLE verzie (
	projekt VARCHAR2(20) NOT NULL,
	verzia NUMBER(6,2) NOT NULL,
	xo VARCHAR2(30),
	xd DATE
);

INSERT INTO verzie(projekt,verzia,xo,xd) VALUES('EKO',19.01,USER,SYSDATE);

-- ============================== parametre ==============================

CREATE TABLE tn_prm (
	xx VARCHAR2(250) NOT NULL PRIMARY KEY,
	valstr VARCHAR2(4000),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

-- ============================== doklady predaja ==============================

CREATE TABLE pckasadokh (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	cdok NUMBER(10),
	datum DATE,
	typdokladu VARCHAR2(1),
	flgstav VARCHAR2(1),
	kasa VARCHAR2(20),
	xp VARCHAR2(20),
	sklad VARCHAR2(20),
	censkup VARCHAR2(20),
	suma NUMBER(14,2),
	zaokr NUMBER(14,2),
	zl_f NUMBER(6,2),
	dandoklad NUMBER(10),
	uzavd NUMBER(10),
	dfisk DATE,
	firma VARCHAR2(20),
	pobocka VARCHAR2(20),
	kartakod VARCHAR2(40),
	kartatyp VARCHAR2(10),
	kartaosc VARCHAR2(40),
	kartatrans VARCHAR2(40),
	faktura VARCHAR2(20),
	faktvs VARCHAR2(20),
	faktss VARCHAR2(20),
	faktucet VARCHAR2(40),
	faktpovodna VARCHAR2(40),
	flgodpis VARCHAR2(40),
	poznamka VARCHAR2(250),
	zmazany VARCHAR2(1),
	fik VARCHAR2(50),
	bkp VARCHAR2(50),
	pkp VARCHAR2(400),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);
CREATE INDEX pckasadokh_datum ON pckasadokh(datum);

CREATE TABLE pckasadokr (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	xh VARCHAR2(40) NOT NULL,
	xn NUMBER(10),
	kod VARCHAR2(20),
	znazov VARCHAR2(100),
	mn NUMBER(14,3),
	cena NUMBER(14,4),
	suma NUMBER(14,2),
	zlava NUMBER(6,2),
	censkup VARCHAR2(20),
	akcia VARCHAR2(20),
	cennik NUMBER(14,4),
	cena_t NUMBER(14,4),
	zl_typ VARCHAR2(1),
	zl_t NUMBER(6,2),
	zl_ta NUMBER(6,2),
	zl_ts NUMBER(6,2),
	zl_tz NUMBER(6,2),
	sadzba_dph NUMBER(6,2),
	flg_dph VARCHAR2(1),
	vyr_cislo VARCHAR2(100),
	zaruka DATE,
	poznamka VARCHAR2(250),
	predavac VARCHAR2(20),
	dotacia VARCHAR2(1),
	zmazany VARCHAR2(1),
	obpxx VARCHAR2(40),
	blok NUMBER(10),
	vazba VARCHAR2(1),
	zavazna VARCHAR2(1),
	cenazmen VARCHAR2(1),
	ucetxx VARCHAR2(40),
	h_ucet NUMBER(10),
	kosikxx VARCHAR2(40),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);
CREATE INDEX pckasadokr_xh ON pckasadokr(xh);

CREATE TABLE pckasadokp (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	xh VARCHAR2(40) NOT NULL,
	xn NUMBER(10),
	platba VARCHAR2(20),
	druh VARCHAR2(10),
	poddruh VARCHAR2(10),
	mena VARCHAR2(10),
	kurz NUMBER(14,6),
	suma NUMBER(14,2),
	suma_mena NUMBER(14,2),
	cashback NUMBER(14,2),
	autr_kod VARCHAR2(40),
	karta VARCHAR2(40),
	poznamka VARCHAR2(250),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);
CREATE INDEX pckasadokp_xh ON pckasadokp(xh);

CREATE TABLE pckasadokd (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	xh VARCHAR2(40) NOT NULL,
	xn NUMBER(10),
	sadzba_dph NUMBER(6,2),
	flg_dph VARCHAR2(1),
	zaklad NUMBER(14,2),
	dph NUMBER(14,2),
	suma NUMBER(14,2),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);
CREATE INDEX pckasadokd_xh ON pckasadokd(xh);

-- ============================== správy a potvrdenky terminálu ==============================

CREATE TABLE pckasalog (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	cas DATE,
	kasa VARCHAR2(20),
	kod VARCHAR2(10),
	typ NUMBER(2),
	operacia VARCHAR2(250),
	detail VARCHAR2(250),
	precitane VARCHAR2(1),
	exportovane VARCHAR2(1)
);

CREATE TABLE pckasaterminal (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	cas DATE,
	operacia VARCHAR2(50),
	chyba VARCHAR2(10),
	ac VARCHAR2(20),
	dokument VARCHAR2(2000),
	urcenie VARCHAR2(1),
	pokladnik VARCHAR2(20),
	kasa VARCHAR2(20),
	exportovane VARCHAR2(1)
);

-- ============================== pokladnice, pokladníci, rýchle klávesy ==============================

CREATE TABLE pckasalist (
	xx VARCHAR2(20) NOT NULL PRIMARY KEY,
	nazov VARCHAR2(100),
	xp VARCHAR2(20),
	sklad VARCHAR2(20),
	cfgsada VARCHAR2(20),
	hotsada VARCHAR2(20),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE pckasapokl (
	xx VARCHAR2(20) NOT NULL PRIMARY KEY,
	nazov VARCHAR2(100),
	heslo VARCHAR2(40) UNIQUE,
	xp VARCHAR2(20),
	pravo_manazer VARCHAR2(1),
	pravo_predaj VARCHAR2(1),
	pravo_vydaj_saloff VARCHAR2(1),
	pravo_mazat VARCHAR2(1),
	pravo_storno VARCHAR2(1),
	pravo_cena VARCHAR2(1),
	pravo_zlava VARCHAR2(1),
	pravo_uzav_x VARCHAR2(1),
	pravo_uzav_dz VARCHAR2(1),
	pravo_karta_pridel VARCHAR2(1),
	pravo_karta_pridat VARCHAR2(1),
	pravo_karta_zmenit VARCHAR2(1),
	pravo_koniec VARCHAR2(1),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE pckasahoth (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	sada VARCHAR2(20),
	klavesy VARCHAR2(100),
	nazov VARCHAR2(100),
	typ VARCHAR2(10),
	farba VARCHAR2(20),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE pckasahotr (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	xh VARCHAR2(40) NOT NULL,
	xn NUMBER(10),
	prikaz VARCHAR2(50),
	hodnota VARCHAR2(250),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

-- ============================== otvorené účty (aj v master databáze) ==============================

CREATE TABLE pckasaucty (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	h_ucet NUMBER(10) NOT NULL,
	h_zakaznik VARCHAR2(40),
	h_zaktyp VARCHAR2(10),
	h_zakmeno VARCHAR2(100),
	h_poznamka VARCHAR2(250),
	h_pokladnik VARCHAR2(20),
	xd DATE,
	xn NUMBER(10),
	kod VARCHAR2(20),
	mn NUMBER(14,3),
	vyr_cislo VARCHAR2(100),
	zaruka DATE,
	znazov VARCHAR2(100),
	poznamka VARCHAR2(250),
	zmazane VARCHAR2(1),
	vazba VARCHAR2(1),
	blok NUMBER(10),
	predavac VARCHAR2(20)
);

-- košík stravovania (v master databáze); xd je čas vloženia ako text s milisekundami
CREATE TABLE fo_kosik (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	xd VARCHAR2(30),
	xo VARCHAR2(30),
	datum DATE,
	kasa VARCHAR2(20),
	osc VARCHAR2(40),
	kod VARCHAR2(20),
	mn NUMBER(14,3),
	predavac VARCHAR2(20),
	zmazany VARCHAR2(1),
	uzatvorene VARCHAR2(1)
);

-- ============================== číselníky ==============================

CREATE TABLE adresa (
	xx VARCHAR2(20) NOT NULL PRIMARY KEY,
	typ VARCHAR2(10),
	nazov1 VARCHAR2(100),
	nazov2 VARCHAR2(100),
	ulica VARCHAR2(100),
	mesto VARCHAR2(100),
	psc VARCHAR2(10),
	stat VARCHAR2(3),
	ico VARCHAR2(20),
	dic VARCHAR2(20),
	icdph VARCHAR2(20),
	censkup VARCHAR2(20),
	vosklad VARCHAR2(20),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE c_fin (
	xx VARCHAR2(20) NOT NULL PRIMARY KEY,
	nazov VARCHAR2(100),
	kategoria VARCHAR2(1),
	bankiban VARCHAR2(40),
	bankswift VARCHAR2(20),
	bankprefix VARCHAR2(10),
	bankucet VARCHAR2(20),
	bankkod VARCHAR2(10),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE c_merjed (
	xx VARCHAR2(10) NOT NULL PRIMARY KEY,
	nazov VARCHAR2(100),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE c_platby (
	xx VARCHAR2(20) NOT NULL PRIMARY KEY,
	nazov VARCHAR2(100),
	druh VARCHAR2(10),
	poddruh VARCHAR2(10),
	kurz NUMBER(14,6),
	mena VARCHAR2(10),
	p_ucetspoj VARCHAR2(20),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE c_popisy (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	kod VARCHAR2(20),
	popis VARCHAR2(250),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE c_psc (
	xx VARCHAR2(10) NOT NULL PRIMARY KEY,
	mesto VARCHAR2(100),
	stat VARCHAR2(3),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE c_sklady (
	xx VARCHAR2(20) NOT NULL PRIMARY KEY,
	nazov VARCHAR2(100),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE c_skdruh (
	xx VARCHAR2(20) NOT NULL PRIMARY KEY,
	nazov VARCHAR2(100),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE c_skzarzlav (
	xx VARCHAR2(20) NOT NULL PRIMARY KEY,
	nazov VARCHAR2(100),
	zlava NUMBER(6,2),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE skzlav (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	odbskup VARCHAR2(20),
	druh VARCHAR2(20),
	zlava NUMBER(6,2),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE c_staty (
	xx VARCHAR2(3) NOT NULL PRIMARY KEY,
	nazov VARCHAR2(100),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE fo_miesto (
	xx VARCHAR2(20) NOT NULL PRIMARY KEY,
	nazov VARCHAR2(100),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

-- ============================== zákazníci a firmy ==============================

CREATE TABLE ecr_zak (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	nazov VARCHAR2(100),
	datum_od DATE,
	datum_do DATE,
	firma VARCHAR2(20),
	pobocka VARCHAR2(20),
	zlava NUMBER(6,2),
	talos_rezim NUMBER(2),
	adresa VARCHAR2(250),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE firmy (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	firma VARCHAR2(20) NOT NULL,
	pobocka VARCHAR2(20),
	nazov1 VARCHAR2(100),
	nazov2 VARCHAR2(100),
	ico VARCHAR2(20),
	dic VARCHAR2(20),
	icdph VARCHAR2(20),
	ulica VARCHAR2(100),
	mesto VARCHAR2(100),
	psc VARCHAR2(10),
	stat VARCHAR2(3),
	trasa VARCHAR2(20),
	obchzast VARCHAR2(20),
	zlava NUMBER(6,2),
	censkup VARCHAR2(20),
	odbskup VARCHAR2(20),
	zakaz_f VARCHAR2(1),
	evidcis VARCHAR2(20),
	penale NUMBER(6,2),
	"DO" VARCHAR2(1),
	neaktivna VARCHAR2(1),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE firosoby (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	firma VARCHAR2(20) NOT NULL,
	pobocka VARCHAR2(20),
	kod VARCHAR2(20),
	meno VARCHAR2(100),
	funkcia VARCHAR2(100),
	tel VARCHAR2(40),
	email VARCHAR2(100),
	poznamka VARCHAR2(250),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

-- ============================== tovary, ceny, čiarové kódy, akcie, stavy ==============================

CREATE TABLE tovary (
	xx VARCHAR2(20) NOT NULL PRIMARY KEY,
	nazov VARCHAR2(100),
	nazovplu VARCHAR2(100),
	druh VARCHAR2(20),
	mj VARCHAR2(10),
	obal VARCHAR2(1),
	mjcele VARCHAR2(1),
	kategoria VARCHAR2(1),
	vyrcislo VARCHAR2(1),
	neaktivna VARCHAR2(1),
	zaruka NUMBER(5),
	recpoplatok NUMBER(14,4),
	colsadz VARCHAR2(20),
	balenie NUMBER(10),
	mjbal VARCHAR2(10),
	mj2 VARCHAR2(10),
	mj2koef NUMBER(14,6),
	px VARCHAR2(1),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE tovceny (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	kod VARCHAR2(20) NOT NULL,
	censkup VARCHAR2(20),
	typceny VARCHAR2(1),
	adrtyp VARCHAR2(10),
	adresa VARCHAR2(20),
	firma VARCHAR2(20),
	pobocka VARCHAR2(20),
	datum_od DATE,
	datum_do DATE,
	akcia VARCHAR2(20),
	sadzba_dph NUMBER(6,2),
	cm_sdph NUMBER(14,4),
	cm_bdph NUMBER(14,4),
	cmbal_sdph NUMBER(14,4),
	cmbal_bdph NUMBER(14,4),
	zl_t NUMBER(6,2),
	zl_typ VARCHAR2(1),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);
CREATE INDEX tovceny_kod ON tovceny(kod);

CREATE TABLE tovbarcode (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	kod VARCHAR2(20) NOT NULL,
	barcode VARCHAR2(40) NOT NULL,
	mn NUMBER(14,3),
	hlavny VARCHAR2(1),
	poznamka VARCHAR2(250),
	balenie VARCHAR2(1),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);
CREATE INDEX tovbarcode_kod ON tovbarcode(kod);
CREATE INDEX tovbarcode_barcode ON tovbarcode(barcode);

CREATE TABLE tovakcieh (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	nazov VARCHAR2(100),
	datum_od DATE,
	datum_do DATE,
	mn_n NUMBER(14,3),
	mn_plus NUMBER(14,3),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE tovakcier (
	xx VARCHAR2(40) NOT NULL PRIMARY KEY,
	xh VARCHAR2(40) NOT NULL,
	kod VARCHAR2(20),
	xc NUMBER(10),
	xio VARCHAR2(30),
	xid DATE,
	xuo VARCHAR2(30),
	xud DATE
);

CREATE TABLE skdisp (
	kod VARCHAR2(20) NOT NULL,
	sklad VARCHAR2(20) NOT NULL,
	disp NUMBER(14,3),
	PRIMARY KEY (kod, sklad)
);

COMMIT;
