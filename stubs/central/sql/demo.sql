-- Demo rows for runs of the program against the stand-in (CentralService --demo true). Every
-- statement keeps rows already there, so a restart changes nothing.
MERGE INTO zasoby (sklad, kod, stav) KEY (sklad, kod) VALUES ('01', '1001', 25);
MERGE INTO zasoby (sklad, kod, stav) KEY (sklad, kod) VALUES ('01', '1002', 4.5);
MERGE INTO food_meal (canteen, code, name, notice, minutes_start, minutes_end, minutes_close, day_close)
  KEY (canteen, code) VALUES ('01', 'O', 'Obed', NULL, 0, 1439, 1439, 0);
MERGE INTO food_menu (canteen, meal, datum, px_code, px_name, px_required, cislo, code, name, description,
  allergens, price_full, price_subvenced, portions)
  KEY (canteen, meal, px_code, cislo) VALUES ('01', 'O', NULL, 'A', 'Hlavné jedlo', 'A', 1, '1001', 'Guláš', NULL, '1,7', 4.20, 2.10, 50);
MERGE INTO food_department (code, name, public_msg) KEY (code) VALUES ('DK001', 'Dept DK001', NULL);
MERGE INTO food_customer (pid, name, department, account_type, valid_from, valid_to, censkup_full,
  censkup_subvence, censkup_sale, limit_amount_day, limit_amount_month, limit_count_day, limit_count_month)
  KEY (pid) VALUES ('1', 'Ján Vzorový', 'DK001', 'D', DATE '2019-01-01', NULL, 'J1', 'J2', 'J3', 10, 200, 1, 22);
MERGE INTO food_card (card, pid, locked, notice) KEY (card) VALUES ('0001', '1', NULL, NULL);
-- Data of the data update (data_pckasa.zip): this cash register PCKASA, its cashier JANO (password
-- 1234, every right), its branch 01 with price group MO, two units and the items 1001 and 1002
-- with prices and barcodes.
MERGE INTO pckasalist (xx, nazov, xp, sklad, xc, xio, xid) KEY (xx)
  VALUES ('PCKASA', 'Pokladnica 1', '01', '01', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO pckasapokl (xx, nazov, heslo, pravo_manazer, pravo_predaj, pravo_vydaj_saloff, pravo_mazat, pravo_storno,
  pravo_cena, pravo_zlava, pravo_uzav_x, pravo_uzav_dz, pravo_karta_pridel, pravo_karta_pridat, pravo_karta_zmenit,
  pravo_koniec, xc, xio, xid) KEY (xx)
  VALUES ('JANO', 'Ján Novák', '1234', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO adresa (xx, nazov1, censkup, xc, xio, xid) KEY (xx) VALUES ('01', 'Predajňa 01', 'MO', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO c_merjed (xx, nazov, xc, xio, xid) KEY (xx) VALUES ('ks', 'kus', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO c_merjed (xx, nazov, xc, xio, xid) KEY (xx) VALUES ('kg', 'kilogram', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO fo_miesto (xx, nazov, xc, xio, xid) KEY (xx) VALUES ('01', 'Jedáleň 01', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO firmy (xx, firma, nazov1, ico, dic, ulica, mesto, psc, stat, "DO", xc, xio, xid) KEY (xx)
  VALUES ('F100', 'F100', 'Vzorová firma s.r.o.', '12345678', '2020123456', 'Hlavná 1', 'Bratislava', '81101', 'SK', 'A', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovary (xx, nazov, mj, xc, xio, xid) KEY (xx) VALUES ('1001', 'Chlieb', 'ks', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovary (xx, nazov, mj, xc, xio, xid) KEY (xx) VALUES ('1002', 'Jablká', 'kg', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovceny (xx, kod, censkup, typceny, datum_od, datum_do, sadzba_dph, cm_sdph, cm_bdph, xc, xio, xid) KEY (xx)
  VALUES ('C1001', '1001', 'MO', 'A', DATE '2019-01-01', DATE '2099-12-31', 20, 1.20, 1.00, 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovceny (xx, kod, censkup, typceny, datum_od, datum_do, sadzba_dph, cm_sdph, cm_bdph, xc, xio, xid) KEY (xx)
  VALUES ('C1002', '1002', 'MO', 'A', DATE '2019-01-01', DATE '2099-12-31', 10, 1.65, 1.50, 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovbarcode (xx, kod, barcode, mn, hlavny, xc, xio, xid) KEY (xx)
  VALUES ('B1001', '1001', '8580000010013', 1, 'A', 1, 'CENTRALA', DATE '2019-01-02');
-- The canteen dish 1001 (meal A) at the prices of the demo card's price groups: full J1, subsidised J2, sale J3.
UPDATE tovary SET px = 'A' WHERE xx = '1001';
MERGE INTO tovceny (xx, kod, censkup, typceny, datum_od, datum_do, sadzba_dph, cm_sdph, cm_bdph, xc, xio, xid) KEY (xx)
  VALUES ('CJ11001', '1001', 'J1', 'A', DATE '2019-01-01', DATE '2099-12-31', 20, 4.20, 3.50, 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovceny (xx, kod, censkup, typceny, datum_od, datum_do, sadzba_dph, cm_sdph, cm_bdph, xc, xio, xid) KEY (xx)
  VALUES ('CJ21001', '1001', 'J2', 'A', DATE '2019-01-01', DATE '2099-12-31', 20, 2.10, 1.75, 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovceny (xx, kod, censkup, typceny, datum_od, datum_do, sadzba_dph, cm_sdph, cm_bdph, xc, xio, xid) KEY (xx)
  VALUES ('CJ31001', '1001', 'J3', 'A', DATE '2019-01-01', DATE '2099-12-31', 20, 4.20, 3.50, 1, 'CENTRALA', DATE '2019-01-02');
