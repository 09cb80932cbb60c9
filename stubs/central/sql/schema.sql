-- Stand-in for the central database of the central service (H2 in Oracle mode). Run by
-- CentralService on every start, so each statement keeps existing data. Only the tables and
-- columns that the service's answers and named scripts read and write.

CREATE TABLE IF NOT EXISTS verzie (
  projekt VARCHAR2(20) PRIMARY KEY,
  verzia NUMBER(6,2) NOT NULL
);
MERGE INTO verzie USING DUAL ON (projekt='TANGRAM')
  WHEN NOT MATCHED THEN INSERT (projekt, verzia) VALUES ('TANGRAM', 19.01);

-- Exported records (tangram/eos/*): one table per root element and one per section; columns the
-- client sends beyond these are added by the service as text.
CREATE TABLE IF NOT EXISTS c_pckasa (
  xx VARCHAR2(40) PRIMARY KEY, prijate TIMESTAMP, client VARCHAR2(60),
  datum TIMESTAMP, kasa VARCHAR2(10), cdok NUMBER(10), firma VARCHAR2(20), kartakod VARCHAR2(40),
  typdokladu VARCHAR2(10), sklad VARCHAR2(10)
);
-- The exported documents as the central's pckasadokh for the till's master connection (user kasa,
-- password kasa), which writes the FIK of a document registered after its export (Czech EET,
-- Czech.eetExportFikCentrala). H2 updates no view, so a trigger writes the FIK to c_pckasa.
ALTER TABLE c_pckasa ADD COLUMN IF NOT EXISTS fik VARCHAR2(4000);
CREATE OR REPLACE VIEW pckasadokh AS SELECT xx, fik FROM c_pckasa;
CREATE TRIGGER IF NOT EXISTS pckasadokh_fik INSTEAD OF UPDATE ON pckasadokh FOR EACH ROW AS 'org.h2.api.Trigger create() {
  return (c, o, n) -> { try (java.sql.PreparedStatement p = c.prepareStatement("UPDATE c_pckasa SET fik=? WHERE xx=?")) {
    p.setObject(1, n[1]); p.setObject(2, n[0]); p.executeUpdate(); } }; }';
CREATE USER IF NOT EXISTS kasa PASSWORD 'kasa' ADMIN;
CREATE TABLE IF NOT EXISTS c_pckasa_rows (
  xh VARCHAR2(40), xn NUMBER(10), kod VARCHAR2(30), nazov VARCHAR2(200), vyr_cislo VARCHAR2(60),
  mn NUMBER(15,3), mj VARCHAR2(10), cena NUMBER(15,4), suma NUMBER(15,2), zlava NUMBER(7,2),
  censkup VARCHAR2(10), akcia VARCHAR2(20), poznamka VARCHAR2(200), zl_typ VARCHAR2(1), blok NUMBER(10)
);
CREATE TABLE IF NOT EXISTS c_pckasa_vats (xh VARCHAR2(40));
CREATE TABLE IF NOT EXISTS c_pckasa_pays (xh VARCHAR2(40));
CREATE TABLE IF NOT EXISTS c_pckasalog (xx VARCHAR2(40) PRIMARY KEY, prijate TIMESTAMP, client VARCHAR2(60));
CREATE TABLE IF NOT EXISTS c_pckasaterminal (xx VARCHAR2(40) PRIMARY KEY, prijate TIMESTAMP, client VARCHAR2(60));
CREATE TABLE IF NOT EXISTS c_karta (xx VARCHAR2(40) PRIMARY KEY, prijate TIMESTAMP, client VARCHAR2(60));

-- Stock per store and item.
CREATE TABLE IF NOT EXISTS zasoby (
  sklad VARCHAR2(10), kod VARCHAR2(30), stav NUMBER(15,3),
  PRIMARY KEY (sklad, kod)
);

-- Messages from the head office to a cash register.
CREATE TABLE IF NOT EXISTS appeal (
  id VARCHAR2(40) PRIMARY KEY, kasa VARCHAR2(10) NOT NULL, text VARCHAR2(2000) NOT NULL,
  sendtime TIMESTAMP NOT NULL, senduser VARCHAR2(30) NOT NULL, sendname VARCHAR2(60),
  readtime TIMESTAMP, readuser VARCHAR2(30), readname VARCHAR2(60)
);

-- Ledger (saldo) of invoices and their VAT rows.
CREATE TABLE IF NOT EXISTS saldo (
  xx VARCHAR2(40) PRIMARY KEY, firma VARCHAR2(20), saldo VARCHAR2(1), vs VARCHAR2(20), ss VARCHAR2(20),
  ucet VARCHAR2(40), splatnost DATE, msumauc NUMBER(15,2), dsumauc NUMBER(15,2),
  origmodul VARCHAR2(10), origdoklad VARCHAR2(30), origxx VARCHAR2(40), flg_par VARCHAR2(1)
);
CREATE TABLE IF NOT EXISTS favrozuct (
  xh VARCHAR2(40), percent NUMBER(5,2), amountnetto NUMBER(15,2), amounttax NUMBER(15,2)
);

-- Delivery notes (category D) and their rows; ddtyp/ddxx mark a note paid at a cash register.
CREATE TABLE IF NOT EXISTS skldoch (
  xx VARCHAR2(40) PRIMARY KEY, kategoria VARCHAR2(1), datum DATE, cislo VARCHAR2(30), firma VARCHAR2(20),
  firmapobocka VARCHAR2(30), sumabdph NUMBER(15,2), popis VARCHAR2(2000), xp VARCHAR2(10),
  ddtyp VARCHAR2(10), ddxx VARCHAR2(40), country VARCHAR2(2)
);
CREATE TABLE IF NOT EXISTS skldocr (
  xx VARCHAR2(40) PRIMARY KEY, xh VARCHAR2(40), xn NUMBER(10), kod VARCHAR2(30), nazov VARCHAR2(200),
  znazov VARCHAR2(200), mn NUMBER(15,3), mj VARCHAR2(10), censkup VARCHAR2(10), cenasdph NUMBER(15,4),
  cenabdph NUMBER(15,4), sadzbadph NUMBER(5,2), flgdph VARCHAR2(1), flgdph_cz VARCHAR2(1)
);

-- Orders and their rows; mnzost is the quantity not yet delivered.
CREATE TABLE IF NOT EXISTS objh (
  xx VARCHAR2(40) PRIMARY KEY, rsstav NUMBER(2), druhdok VARCHAR2(10), cdok NUMBER(10), datum DATE,
  cislo VARCHAR2(30), extcis VARCHAR2(30), firma VARCHAR2(20), firmapobocka VARCHAR2(30),
  censkup VARCHAR2(10), referent VARCHAR2(60), miesto VARCHAR2(60), text VARCHAR2(2000),
  popis VARCHAR2(2000), xp VARCHAR2(10)
);
CREATE TABLE IF NOT EXISTS objr (
  xx VARCHAR2(40) PRIMARY KEY, xh VARCHAR2(40), xn NUMBER(10), kod VARCHAR2(30), nazov VARCHAR2(200),
  znazov VARCHAR2(200), mn NUMBER(15,3), mnzost NUMBER(15,3), mj VARCHAR2(10), cenasdph NUMBER(15,4),
  cenabdph NUMBER(15,4), sadzbadph NUMBER(5,2), mena VARCHAR2(3), blok NUMBER(10)
);

-- Talos loyalty card points: one row per movement, storno marks a cancelled one.
CREATE TABLE IF NOT EXISTS talos_trans (
  transxx VARCHAR2(40) PRIMARY KEY, card VARCHAR2(40) NOT NULL, datum DATE, dokxx VARCHAR2(40),
  store VARCHAR2(10), cashier VARCHAR2(30), typ VARCHAR2(1), bodyplus NUMBER(15,2), bodyminus NUMBER(15,2),
  created TIMESTAMP, storno TIMESTAMP, stornocashier VARCHAR2(30)
);

-- Canteen: the daily meal plan, the menu (datum NULL = every day), customers, cards, movements.
CREATE TABLE IF NOT EXISTS food_meal (
  canteen VARCHAR2(10), code VARCHAR2(10), name VARCHAR2(60), notice VARCHAR2(2000),
  minutes_start NUMBER(4), minutes_end NUMBER(4), minutes_close NUMBER(4), day_close NUMBER(2),
  PRIMARY KEY (canteen, code)
);
CREATE TABLE IF NOT EXISTS food_menu (
  canteen VARCHAR2(10), meal VARCHAR2(10), datum DATE, px_code VARCHAR2(10), px_name VARCHAR2(60),
  px_required VARCHAR2(1), cislo NUMBER(4), code VARCHAR2(30), name VARCHAR2(200), description VARCHAR2(2000),
  allergens VARCHAR2(60), price_full NUMBER(15,2), price_subvenced NUMBER(15,2), portions NUMBER(6)
);
CREATE TABLE IF NOT EXISTS food_department (
  code VARCHAR2(20) PRIMARY KEY, name VARCHAR2(60), public_msg VARCHAR2(2000)
);
CREATE TABLE IF NOT EXISTS food_customer (
  pid VARCHAR2(20) PRIMARY KEY, name VARCHAR2(60), department VARCHAR2(20), account_type VARCHAR2(1),
  valid_from DATE, valid_to DATE, censkup_full VARCHAR2(10), censkup_subvence VARCHAR2(10),
  censkup_sale VARCHAR2(10), limit_amount_day NUMBER(15,2), limit_amount_month NUMBER(15,2),
  limit_count_day NUMBER(4), limit_count_month NUMBER(4)
);
CREATE TABLE IF NOT EXISTS food_card (
  card VARCHAR2(40) PRIMARY KEY, pid VARCHAR2(20), locked TIMESTAMP, notice VARCHAR2(200)
);
CREATE TABLE IF NOT EXISTS food_trans (
  xx VARCHAR2(40) PRIMARY KEY, kind VARCHAR2(1) NOT NULL, device VARCHAR2(20), docid VARCHAR2(40),
  datum DATE, cas VARCHAR2(5), pid VARCHAR2(20), card VARCHAR2(40), department VARCHAR2(20),
  amount NUMBER(15,2), amount_full NUMBER(15,2), amount_subvence NUMBER(15,2),
  sa NUMBER(4), sb NUMBER(4), sc NUMBER(4), sd NUMBER(4), se NUMBER(4), sf NUMBER(4), created TIMESTAMP
);
