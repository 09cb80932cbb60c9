-- Today's meals of a canteen with their state at this minute. Parameters: canteen.
SELECT M.code AS "code", M.name AS "name", M.notice AS "notice", TRUNC(SYSDATE) AS "date",
       CASE WHEN N.nowmin BETWEEN M.minutes_start AND M.minutes_end THEN TRUE ELSE FALSE END AS "actual",
       CASE WHEN N.nowmin > M.minutes_close THEN TRUE ELSE FALSE END AS "closed",
       CASE WHEN N.nowmin > M.minutes_end THEN TRUE ELSE FALSE END AS "finished",
       M.minutes_start AS "minutesStart", M.minutes_end AS "minutesEnd",
       M.minutes_close AS "minutesClose", M.day_close AS "dayClose"
FROM food_meal M,
     (SELECT EXTRACT(HOUR FROM LOCALTIMESTAMP) * 60 + EXTRACT(MINUTE FROM LOCALTIMESTAMP) AS nowmin FROM DUAL) N
WHERE M.canteen = :canteen
ORDER BY M.minutes_start, M.code
