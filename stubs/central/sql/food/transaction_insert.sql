-- A credit (kind C) or payment (kind P) of a customer. Parameters: xx, kind, device, docid,
-- date (DD.MM.YYYY), time (HH:MM), pid, card, department, amount, and for a payment amountFull,
-- amountSubvence and the subsidised meal counts sa to sf.
INSERT INTO food_trans (xx, kind, device, docid, datum, cas, pid, card, department, amount,
                        amount_full, amount_subvence, sa, sb, sc, sd, se, sf, created)
VALUES (:xx, :kind, :device, :docid, TO_DATE(:date, 'DD.MM.YYYY'), :time, :pid, :card, :department,
        :amount, :amountfull, :amountsubvence, :sa, :sb, :sc, :sd, :se, :sf, SYSTIMESTAMP)
