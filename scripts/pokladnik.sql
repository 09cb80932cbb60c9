-- One cashier with every right, to log in as after a new local database is made (README).
-- Password 1234.
INSERT INTO pckasapokl(xx,nazov,heslo,pravo_manazer,pravo_predaj,pravo_vydaj_saloff,pravo_mazat,
	pravo_storno,pravo_cena,pravo_zlava,pravo_uzav_x,pravo_uzav_dz,pravo_karta_pridel,pravo_karta_pridat,
	pravo_karta_zmenit,pravo_koniec,xc,xio,xid)
VALUES('JANO','Ján Novák','1234','A','A','A','A','A','A','A','A','A','A','A','A','A',1,USER,SYSDATE);
