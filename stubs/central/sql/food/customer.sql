-- A customer with the limits left for the day and month of dateForLimits, counted from the
-- customer's payments. Columns l_* form the limits element. Parameters: pid, card,
-- dateforlimits (DD.MM.YYYY).
SELECT C.pid AS "pid", C.name AS "name", C.department AS "department", D.name AS "departmentName",
       D.public_msg AS "publicMsg", C.account_type AS "accountType", C.valid_from AS "validFrom",
       C.valid_to AS "validTo", C.censkup_full AS "censkupFull", C.censkup_subvence AS "censkupSubvence",
       C.censkup_sale AS "censkupSale", C.limit_amount_day AS "limitAmountDay",
       C.limit_amount_month AS "limitAmountMonth", C.limit_count_day AS "limitCountSubvenceDay",
       C.limit_count_month AS "limitCountSubvenceMonth", CAST(:card AS VARCHAR2(40)) AS "card",
       M.last_time AS "l_lastTransactionMonth", M.amount AS "l_amountMonth",
       C.limit_amount_day - NVL(T.amount, 0) AS "l_limitAmountDay",
       C.limit_amount_month - NVL(M.amount, 0) AS "l_limitAmountMonth",
       GREATEST(NVL(C.limit_count_day, 0) - NVL(T.sa, 0), 0) AS "l_limitA",
       GREATEST(NVL(C.limit_count_day, 0) - NVL(T.sb, 0), 0) AS "l_limitB",
       GREATEST(NVL(C.limit_count_day, 0) - NVL(T.sc, 0), 0) AS "l_limitC",
       GREATEST(NVL(C.limit_count_day, 0) - NVL(T.sd, 0), 0) AS "l_limitD",
       GREATEST(NVL(C.limit_count_day, 0) - NVL(T.se, 0), 0) AS "l_limitE",
       GREATEST(NVL(C.limit_count_day, 0) - NVL(T.sf, 0), 0) AS "l_limitF"
FROM food_customer C
LEFT JOIN food_department D ON D.code = C.department
LEFT JOIN (SELECT pid, MAX(created) AS last_time, SUM(amount) AS amount FROM food_trans
           WHERE kind = 'P' AND TO_CHAR(datum, 'YYYY-MM') = TO_CHAR(TO_DATE(:dateforlimits, 'DD.MM.YYYY'), 'YYYY-MM')
           GROUP BY pid) M ON M.pid = C.pid
LEFT JOIN (SELECT pid, SUM(amount) AS amount, SUM(sa) AS sa, SUM(sb) AS sb, SUM(sc) AS sc,
                  SUM(sd) AS sd, SUM(se) AS se, SUM(sf) AS sf FROM food_trans
           WHERE kind = 'P' AND datum = TO_DATE(:dateforlimits, 'DD.MM.YYYY')
           GROUP BY pid) T ON T.pid = C.pid
WHERE C.pid = :pid
