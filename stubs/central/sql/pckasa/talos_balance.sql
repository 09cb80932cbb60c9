-- Points balance of a Talos card from its movements that are not cancelled. Parameters: card.
SELECT card, SUM(NVL(bodyplus, 0) - NVL(bodyminus, 0)) AS balance
FROM talos_trans
WHERE card = :card AND storno IS NULL
GROUP BY card
