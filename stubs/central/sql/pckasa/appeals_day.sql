-- Messages sent to a cash register on one day, oldest first. Parameters: kasa, day (DD.MM.YYYY).
SELECT id, text, sendtime, senduser, sendname, readtime, readuser, readname
FROM appeal
WHERE kasa = :kasa
  AND sendtime >= TO_DATE(:day, 'DD.MM.YYYY')
  AND sendtime < TO_DATE(:day, 'DD.MM.YYYY') + 1
ORDER BY sendtime, id
