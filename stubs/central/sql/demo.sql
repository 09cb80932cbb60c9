-- Demo rows for runs of the program against the stand-in (CentralService --demo true). Every
-- statement keeps rows already there, so a restart changes nothing.
MERGE INTO zasoby USING DUAL ON (sklad = '01' AND kod = '1001') WHEN NOT MATCHED THEN INSERT
  (sklad, kod, stav)
  VALUES ('01', '1001', 25);
MERGE INTO zasoby USING DUAL ON (sklad = '01' AND kod = '1002') WHEN NOT MATCHED THEN INSERT
  (sklad, kod, stav)
  VALUES ('01', '1002', 4.5);
MERGE INTO food_meal USING DUAL ON (canteen = '01' AND code = 'O') WHEN NOT MATCHED THEN INSERT
  (canteen, code, name, notice, minutes_start, minutes_end, minutes_close, day_close)
  VALUES ('01', 'O', 'Obed', NULL, 0, 1439, 1439, 0);
MERGE INTO food_menu USING DUAL ON (canteen = '01' AND meal = 'O' AND px_code = 'A' AND cislo = 1) WHEN NOT MATCHED THEN INSERT
  (canteen, meal, datum, px_code, px_name, px_required, cislo, code, name, description,
  allergens, price_full, price_subvenced, portions)
  VALUES ('01', 'O', NULL, 'A', 'Hlavné jedlo', 'A', 1, '1001', 'Guláš', NULL, '1,7', 4.20, 2.10, 50);
MERGE INTO food_department USING DUAL ON (code = 'DK001') WHEN NOT MATCHED THEN INSERT
  (code, name, public_msg)
  VALUES ('DK001', 'Dept DK001', NULL);
MERGE INTO food_customer USING DUAL ON (pid = '1') WHEN NOT MATCHED THEN INSERT
  (pid, name, department, account_type, valid_from, valid_to, censkup_full,
  censkup_subvence, censkup_sale, limit_amount_day, limit_amount_month, limit_count_day, limit_count_month)
  VALUES ('1', 'Ján Vzorový', 'DK001', 'D', DATE '2019-01-01', NULL, 'J1', 'J2', 'J3', 10, 200, 1, 22);
MERGE INTO food_card USING DUAL ON (card = '0001') WHEN NOT MATCHED THEN INSERT
  (card, pid, locked, notice)
  VALUES ('0001', '1', NULL, NULL);
-- Data of the data update (data_pckasa.zip): this cash register PCKASA, its cashier JANO (password
-- 1234, every right), its branch 01 with price group MO, two units and the items 1001 and 1002
-- with prices and barcodes.
MERGE INTO pckasalist USING DUAL ON (xx = 'PCKASA') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, xp, sklad, xc, xio, xid)
  VALUES ('PCKASA', 'Pokladnica 1', '01', '01', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO pckasapokl USING DUAL ON (xx = 'JANO') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, heslo, pravo_manazer, pravo_predaj, pravo_vydaj_saloff, pravo_mazat, pravo_storno,
  pravo_cena, pravo_zlava, pravo_uzav_x, pravo_uzav_dz, pravo_karta_pridel, pravo_karta_pridat, pravo_karta_zmenit,
  pravo_koniec, xc, xio, xid)
  VALUES ('JANO', 'Ján Novák', '1234', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 'A', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO adresa USING DUAL ON (xx = '01') WHEN NOT MATCHED THEN INSERT
  (xx, nazov1, censkup, xc, xio, xid)
  VALUES ('01', 'Predajňa 01', 'MO', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO c_merjed USING DUAL ON (xx = 'ks') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, xc, xio, xid)
  VALUES ('ks', 'kus', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO c_merjed USING DUAL ON (xx = 'kg') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, xc, xio, xid)
  VALUES ('kg', 'kilogram', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO fo_miesto USING DUAL ON (xx = '01') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, xc, xio, xid)
  VALUES ('01', 'Jedáleň 01', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO firmy USING DUAL ON (xx = 'F100') WHEN NOT MATCHED THEN INSERT
  (xx, firma, nazov1, ico, dic, ulica, mesto, psc, stat, "DO", xc, xio, xid)
  VALUES ('F100', 'F100', 'Vzorová firma s.r.o.', '12345678', '2020123456', 'Hlavná 1', 'Bratislava', '81101', 'SK', 'A', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovary USING DUAL ON (xx = '1001') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, mj, px, xc, xio, xid)
  VALUES ('1001', 'Chlieb', 'ks', 'A', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovary USING DUAL ON (xx = '1002') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, mj, xc, xio, xid)
  VALUES ('1002', 'Jablká', 'kg', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovceny USING DUAL ON (xx = 'C1001') WHEN NOT MATCHED THEN INSERT
  (xx, kod, censkup, typceny, datum_od, datum_do, sadzba_dph, cm_sdph, cm_bdph, xc, xio, xid)
  VALUES ('C1001', '1001', 'MO', 'A', DATE '2019-01-01', DATE '2099-12-31', 20, 1.20, 1.00, 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovceny USING DUAL ON (xx = 'C1002') WHEN NOT MATCHED THEN INSERT
  (xx, kod, censkup, typceny, datum_od, datum_do, sadzba_dph, cm_sdph, cm_bdph, xc, xio, xid)
  VALUES ('C1002', '1002', 'MO', 'A', DATE '2019-01-01', DATE '2099-12-31', 10, 1.65, 1.50, 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovbarcode USING DUAL ON (xx = 'B1001') WHEN NOT MATCHED THEN INSERT
  (xx, kod, barcode, mn, hlavny, xc, xio, xid)
  VALUES ('B1001', '1001', '8580000010013', 1, 'A', 1, 'CENTRALA', DATE '2019-01-02');
-- The canteen dish 1001 (meal A) at the prices of the demo Food card's price groups: full J1,
-- subsidised J2 and sale J3.
MERGE INTO tovceny USING DUAL ON (xx = 'CJ11001') WHEN NOT MATCHED THEN INSERT
  (xx, kod, censkup, typceny, datum_od, datum_do, sadzba_dph, cm_sdph, cm_bdph, xc, xio, xid)
  VALUES ('CJ11001', '1001', 'J1', 'A', DATE '2019-01-01', DATE '2099-12-31', 20, 4.20, 3.50, 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovceny USING DUAL ON (xx = 'CJ21001') WHEN NOT MATCHED THEN INSERT
  (xx, kod, censkup, typceny, datum_od, datum_do, sadzba_dph, cm_sdph, cm_bdph, xc, xio, xid)
  VALUES ('CJ21001', '1001', 'J2', 'A', DATE '2019-01-01', DATE '2099-12-31', 20, 2.10, 1.75, 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovceny USING DUAL ON (xx = 'CJ31001') WHEN NOT MATCHED THEN INSERT
  (xx, kod, censkup, typceny, datum_od, datum_do, sadzba_dph, cm_sdph, cm_bdph, xc, xio, xid)
  VALUES ('CJ31001', '1001', 'J3', 'A', DATE '2019-01-01', DATE '2099-12-31', 20, 4.20, 3.50, 1, 'CENTRALA', DATE '2019-01-02');

-- Payment kinds (a bank card and meal vouchers) and the store 01.
MERGE INTO c_platby USING DUAL ON (xx = 'K') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, druh, xc, xio, xid)
  VALUES ('K', 'Platobná karta', 'K', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO c_platby USING DUAL ON (xx = 'S') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, druh, xc, xio, xid)
  VALUES ('S', 'Stravné lístky', 'S', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO c_sklady USING DUAL ON (xx = '01') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, xc, xio, xid)
  VALUES ('01', 'Sklad 01', 1, 'CENTRALA', DATE '2019-01-02');
-- The customer card Z1001 and the Talos card T1001 with 100 points.
MERGE INTO ecr_zak USING DUAL ON (xx = 'Z1001') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, datum_od, talos_rezim, xc, xio, xid)
  VALUES ('Z1001', 'Peter Zákazník', DATE '2019-01-01', 0, 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO ecr_zak USING DUAL ON (xx = 'T1001') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, datum_od, talos_rezim, xc, xio, xid)
  VALUES ('T1001', 'Eva Talosová', DATE '2019-01-01', 1, 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO talos_trans USING DUAL ON (transxx = 'TALOS1') WHEN NOT MATCHED THEN INSERT
  (transxx, card, datum, store, cashier, typ, bodyplus, created)
  VALUES ('TALOS1', 'T1001', DATE '2019-01-02', '01', 'CENTRALA', 'C', 100, SYSTIMESTAMP);
-- Of the firm F100: the open order OBJ1, the unpaid invoice FA1 in the ledger and the delivery
-- notes DL1 (10 x 1001 and 3 x 1002, 16.95 with VAT; barcode SKL@DL1) and DL2 (1 x 1001).
MERGE INTO objh USING DUAL ON (xx = 'OBJ1') WHEN NOT MATCHED THEN INSERT
  (xx, rsstav, druhdok, cdok, datum, cislo, firma, censkup, xp)
  VALUES ('OBJ1', 1, 'OBJ', 1, TRUNC(SYSDATE), 'OBJ1', 'F100', 'MO', '01');
MERGE INTO objr USING DUAL ON (xx = 'OBJ1R1') WHEN NOT MATCHED THEN INSERT
  (xx, xh, xn, kod, nazov, mn, mnzost, mj, cenasdph, cenabdph, sadzbadph, mena)
  VALUES ('OBJ1R1', 'OBJ1', 1, '1001', 'Chlieb', 5, 5, 'ks', 1.20, 1.00, 20, 'EUR');
MERGE INTO saldo USING DUAL ON (xx = 'FA1') WHEN NOT MATCHED THEN INSERT
  (xx, firma, saldo, vs, ucet, splatnost, msumauc, dsumauc, origmodul, origdoklad, origxx)
  VALUES ('FA1', 'F100', 'P', '2026000001', '311000', TRUNC(SYSDATE) + 14, 24.00, 0, 'FAV', 'FA2026001', 'FA1');
MERGE INTO favrozuct USING DUAL ON (xh = 'FA1') WHEN NOT MATCHED THEN INSERT
  (xh, percent, amountnetto, amounttax)
  VALUES ('FA1', 20, 20.00, 4.00);
MERGE INTO skldoch USING DUAL ON (xx = 'DL1') WHEN NOT MATCHED THEN INSERT
  (xx, kategoria, datum, cislo, firma, firmapobocka, sumabdph, popis, xp)
  VALUES ('DL1', 'D', TRUNC(SYSDATE), 'DL1', 'F100', 'F100', 14.50, 'Dodací list DL1', '01');
MERGE INTO skldocr USING DUAL ON (xx = 'DL1R1') WHEN NOT MATCHED THEN INSERT
  (xx, xh, xn, kod, nazov, mn, mj, censkup, cenasdph, cenabdph, sadzbadph)
  VALUES ('DL1R1', 'DL1', 1, '1001', 'Chlieb', 10, 'ks', 'MO', 1.20, 1.00, 20);
MERGE INTO skldocr USING DUAL ON (xx = 'DL1R2') WHEN NOT MATCHED THEN INSERT
  (xx, xh, xn, kod, nazov, mn, mj, censkup, cenasdph, cenabdph, sadzbadph)
  VALUES ('DL1R2', 'DL1', 2, '1002', 'Jablká', 3, 'kg', 'MO', 1.65, 1.50, 10);
MERGE INTO skldoch USING DUAL ON (xx = 'DL2') WHEN NOT MATCHED THEN INSERT
  (xx, kategoria, datum, cislo, firma, firmapobocka, sumabdph, popis, xp)
  VALUES ('DL2', 'D', TRUNC(SYSDATE), 'DL2', 'F100', 'F100', 1.00, 'Dodací list DL2', '01');
MERGE INTO skldocr USING DUAL ON (xx = 'DL2R1') WHEN NOT MATCHED THEN INSERT
  (xx, xh, xn, kod, nazov, mn, mj, censkup, cenasdph, cenabdph, sadzbadph)
  VALUES ('DL2R1', 'DL2', 1, '1001', 'Chlieb', 1, 'ks', 'MO', 1.20, 1.00, 20);
-- For the sale screen: the roll 1003 takes a discount, the bottle 2001 is packaging; the meal
-- card kind E (a payment card of the issuer Edenred) and the Talos card kind T.
MERGE INTO tovary USING DUAL ON (xx = '1003') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, nazovplu, mj, xc, xio, xid)
  VALUES ('1003', 'Rožok biely', 'ROZOK', 'ks', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovary USING DUAL ON (xx = '2001') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, mj, kategoria, xc, xio, xid)
  VALUES ('2001', 'Fľaša vratná', 'ks', 'O', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovceny USING DUAL ON (xx = 'C1003') WHEN NOT MATCHED THEN INSERT
  (xx, kod, censkup, typceny, datum_od, datum_do, sadzba_dph, cm_sdph, cm_bdph, zl_typ, xc, xio, xid)
  VALUES ('C1003', '1003', 'MO', 'A', DATE '2019-01-01', DATE '2099-12-31', 20, 0.90, 0.75, 'B', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO tovceny USING DUAL ON (xx = 'C2001') WHEN NOT MATCHED THEN INSERT
  (xx, kod, censkup, typceny, datum_od, datum_do, sadzba_dph, cm_sdph, cm_bdph, xc, xio, xid)
  VALUES ('C2001', '2001', 'MO', 'A', DATE '2019-01-01', DATE '2099-12-31', 20, 0.15, 0.13, 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO c_platby USING DUAL ON (xx = 'E') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, druh, poddruh, xc, xio, xid)
  VALUES ('E', 'Edenred karta', 'K', 'TRK', 1, 'CENTRALA', DATE '2019-01-02');
MERGE INTO c_platby USING DUAL ON (xx = 'T') WHEN NOT MATCHED THEN INSERT
  (xx, nazov, druh, xc, xio, xid)
  VALUES ('T', 'Talos karta', 'T', 1, 'CENTRALA', DATE '2019-01-02');
