-- The oldest unread message of a cash register. Parameters: kasa.
SELECT id, text, sendtime, senduser, sendname, readtime, readuser, readname
FROM appeal
WHERE kasa = :kasa AND readtime IS NULL
ORDER BY sendtime, id
