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
  KEY (pid) VALUES ('1', 'Ján Vzorový', 'DK001', 'A', DATE '2019-01-01', NULL, 'J1', 'J2', 'J3', 10, 200, 1, 22);
MERGE INTO food_card (card, pid, locked, notice) KEY (card) VALUES ('0001', '1', NULL, NULL);
